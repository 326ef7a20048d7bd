/*
 * Shows a book's detail screen as two pages in a ViewPager, both built from the first entry of the
 * shared data list. Page 0 is an expandable comment list: a header with the book's info, a
 * synopsis, and package and comment-entry headers come before it. Page 1 lists the sections, which
 * can be played or bought. Buying, pulling to refresh and loading more comments call back through
 * OnDetailsRefreshListener, which must be set before those actions. The static ISREFRESH flag,
 * read in getItemPosition, decides whether the pager throws away its pages and rebuilds them from
 * reloaded data.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.BookCommentActivity2;
import com.garveto.jinyong.activity.listenlibrary.PackageActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.dao.Account;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.to.CommentsTo;
import com.garveto.jinyong.to.HistoryTo;
import com.garveto.jinyong.to.PackageTo;
import com.garveto.jinyong.utils.Action;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.CommentSoftUtils;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.GsonUtil2;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.garveto.jinyong.utils.RequestActivity;
import com.garveto.jinyong.widget.DescriptorView;

import java.util.List;

/**
 * Every read goes through mData.get(0), so the list is expected to hold the current book at index
 * 0 whenever it is not empty.
 */
public class BookDetailsPagerAdapter extends PagerAdapter {
    private Context context;
    private List<BookDetialTo> mData;
    //列表长度
    private int mListViewHeight;
    private LinearLayout book_details_ll_comment;
    private PullToRefreshListView book_detials_pager_listview;
    private PullToRefreshExpandableListView book_detials_pager_pull_listview;
    private EditText book_details_et_comment;
    /**
     * Public so the section highlight can be refreshed from outside, as MyOnsectionPositionChanged
     * does after it changes SectionAdapter4.mSectionPosition.
     */
    public SectionAdapter4 mSectionAdapter;
    /**
     * The comments of the current book, as passed to the comment adapter when page 0 is built.
     */
    private List<CommentsTo> comments;
    private BookCommentAdapter2 bookCommentAdapter2;
    private OnDetailsRefreshListener onDetailsRefreshListener;
    /**
     * Reassigned for each package header that is inflated, so after page 0 is built it holds only
     * the last one.
     */
    private View headerView2;
    private LinearLayout ll_header;
    private MyApplication application;
    /**
     * Broadcast action sent after a buy, successful or failed, so other screens can reload
     * purchase state.
     */
    public static String REFRESH_DATA1 = "com.garveto.jinyong.REFRESH_DATA1";
    /**
     * Synopsis view, added as the second header of the comment list.
     */
    private DescriptorView descriptorView;

    public BookDetailsPagerAdapter() {
        super();
    }

    public BookDetailsPagerAdapter(Context context, List<BookDetialTo> data, LinearLayout llcomment
            , EditText details_et_comment, MyApplication application) {
        this.context = context;
        this.mData = data;
        this.book_details_ll_comment = llcomment;
        this.book_details_et_comment = details_et_comment;
        this.application = application;
    }

    @Override
    public int getCount() {
        // An empty list gives no pages; otherwise there are always exactly two, comments and
        // sections, so position 2 is never asked for.
        return mData.size() == 0 ? 0 : 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are keyed by their own root view, because instantiateItem returns the view it
        // added.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Works together with getItemPosition: when ISREFRESH is true, pages are removed here and
        // built again from the current mData.
        container.removeView((View) object);
    }

    /**
     * Inflates the page for the position, wires its lists to mData.get(0) and adds it to the
     * container. Fields such as book_detials_pager_pull_listview and mSectionAdapter are
     * overwritten each time a page is rebuilt.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        switch (position) {
            case 0:
                // Page 0 holds the pull-to-refresh expandable list of comments, with headers
                // stacked in the order they are added below.
                view = View.inflate(context, R.layout.book_detials_pager1, null);
                book_detials_pager_pull_listview = (PullToRefreshExpandableListView) view.findViewById(R.id.book_detials_pager_pull_listview);
                View headerView1 = View.inflate(context, R.layout.book_detials_pager_header, null);
                initHeaderView1(headerView1);
                ll_header = (LinearLayout) headerView1.findViewById(R.id.ll_header);

                // Padding is cleared so the synopsis lines up with the other headers.
                descriptorView = new DescriptorView(context, R.string.label_book_descriptors);
                descriptorView.setPadding(0, 0, 0, 0);
                descriptorView.setDetail(mData.get(0).getDescriptor());

                //第一个头布局
                book_detials_pager_pull_listview.getRefreshableView().addHeaderView(headerView1);
                //第二个头布局 梗概
                book_detials_pager_pull_listview.getRefreshableView().addHeaderView(descriptorView);
                //第三个头布局
                Log.e("TAG", "mData.get(0).getPackages().size() == " + mData.get(0).getPackages().size());

                // Runs size + 1 times. Header 0 carries no package, headers 1..n show packages
                // 0..n-1, and the comment entry goes on the last header. With 2 packages this
                // gives 3 headers, and the comment entry is on index 2.
                for (int i = 0;i<=mData.get(0).getPackages().size();i++){
                    headerView2 = View.inflate(context, R.layout.book_details_pager_header2, null);
                    initHeaderView2(headerView2,i);
                    book_detials_pager_pull_listview.getRefreshableView().addHeaderView(headerView2);
                }

                // Removes the expand arrow. Groups are kept open and group clicks are consumed
                // anyway.
                book_detials_pager_pull_listview.getRefreshableView().setGroupIndicator(null);
                //不显示箭头

                comments = mData.get(0).getComments();
                bookCommentAdapter2 = new BookCommentAdapter2(context, comments,book_details_ll_comment,book_details_et_comment);
                book_detials_pager_pull_listview.getRefreshableView().setAdapter(bookCommentAdapter2);
                // Every comment group is expanded so its replies always show as child rows.
                for (int i = 0; i < mData.get(0).getComments().size(); i++) {
                    book_detials_pager_pull_listview.getRefreshableView().expandGroup(i);
                }
                // Consumes group clicks, which opens the comment screen and stops the list from
                // collapsing groups.
                book_detials_pager_pull_listview.getRefreshableView().setOnGroupClickListener(new MyOnGroupClickListener());

                book_detials_pager_pull_listview.getRefreshableView().setOnChildClickListener(new MyOnChildClickListener());

                //滑动时改变键盘的显示与隐藏
                book_detials_pager_pull_listview.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
                    // Fires on every change of scroll state, idle included, and closes the comment
                    // input bar each time.
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // 滚动的时候 隐藏键盘 弹出评论内容 设置为空
                        CommentSoftUtils.hideCommentView(context, book_details_ll_comment, null);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });

                // A tap on the top header also closes the comment input bar.
                ll_header.setOnClickListener(new MyOnclickListener());
                //判断当前列表数据是否为0条，如果为0上拉不能触发加载监听
                if (mData.get(0).getComments().size() > 0) {
                    // Pull-up for more comments is only allowed once at least one comment is
                    // present.
                    book_detials_pager_pull_listview.setMode(PullToRefreshBase.Mode.BOTH);
                }else{
                    book_detials_pager_pull_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                book_detials_pager_pull_listview.setOnRefreshListener(new MyDetailsRefreshListener());
                view.setTag(1);
                container.addView(view);
                break;

            case 1:
                view = View.inflate(context, R.layout.book_detials_pager2, null);
                // Page 1 holds the section list. Its only header is the background view, so
                // sections start lower in the list positions.
                book_detials_pager_listview = (PullToRefreshListView) view.findViewById(R.id.book_detials_pager_listview);
                View headerView = View.inflate(context, R.layout.view_bg, null);
                book_detials_pager_listview.getRefreshableView().addHeaderView(headerView);

                // Starts the highlight at the player service's current position, even when the
                // service is playing another book.
                int sectionPosition = PlayerService.currentPosition;
                BookDetialTo bookDetialTo = mData.get(0);
                // The section adapter also gets the cover, title and total size so it can open the
                // player with the same extras that the play button uses.
                mSectionAdapter = new SectionAdapter4(context, bookDetialTo.getSections(), bookDetialTo.getId(), sectionPosition, bookDetialTo.getCover(),
                        bookDetialTo.getTitle(), bookDetialTo.getTotal_file_size(),application);
                book_detials_pager_listview.getRefreshableView().setAdapter(mSectionAdapter);
                book_detials_pager_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                // Only pull-down is enabled here. onPullUpToRefresh handles only the comment list.
                book_detials_pager_listview.setOnRefreshListener(new MyDetailsRefreshListener());
                //列表点击
                book_detials_pager_listview.setOnItemClickListener(new MyOnItemClickListener());
                // Passes MyOnsectionPositionChanged to PlayerActivity4 through
                // setOnSectionPositionChanged so that a change of playing section moves the
                // highlight.
                PlayerActivity4 playerActivity4 = new PlayerActivity4();
                playerActivity4.setOnSectionPositionChanged(new MyOnsectionPositionChanged());
                container.addView(view);
                break;
            // getCount never goes above 2, so this case is not reached.
            case 2:
                break;
        }
        return view;
    }


    /**
     * Fills one inflated package header. position 0 means no package, and position p shows package
     * p - 1. The same header may also carry the comment entry row.
     */
    private void initHeaderView2(View headerView2, int position) {
        LinearLayout book_details_packages = (LinearLayout) headerView2.findViewById(R.id.book_details_packages);
        ImageView book_cover_image = (ImageView) headerView2.findViewById(R.id.book_cover_image);
        TextView book_packages_title = (TextView) headerView2.findViewById(R.id.book_packages_title);
        TextView book_packages_price = (TextView) headerView2.findViewById(R.id.book_packages_price);
        TextView book_packages_pre_size = (TextView) headerView2.findViewById(R.id.book_packages_pre_size);
        TextView book_packages_details_buy_now = (TextView) headerView2.findViewById(R.id.book_packages_details_buy_now);
        LinearLayout layout_bg = (LinearLayout) headerView2.findViewById(R.id.layout_bg);
        LinearLayout my_comment = (LinearLayout) headerView2.findViewById(R.id.my_comment);
        ImageView iv_my_icon = (ImageView) headerView2.findViewById(R.id.iv_my_icon);
        TextView tv_directory_send_comment = (TextView) headerView2.findViewById(R.id.tv_directory_send_comment);
        // With no packages, the package block is left as the layout inflated it and only the
        // comment entry below is set up.
        if (mData.get(0).getPackages().size() > 0) {
            if (position > 0) {
                // The offset of one lines header index 1 up with package 0.
                PackageTo packagesBean = mData.get(0).getPackages().get(position - 1);
                book_details_packages.setVisibility(View.VISIBLE);
                //显示套餐中第一本书的封面
                ImageLoaderUtils.display(context, book_cover_image, packagesBean.getBooks().get(0).getCover());
                book_packages_title.setText(packagesBean.getTitle());
                book_packages_price.setText(packagesBean.getPrice()+"");
                book_packages_pre_size.setText(packagesBean.getFull_price()+"朗币");
                // setFlags replaces every paint flag, so anti-aliasing is set again after the
                // strike-through is applied.
                book_packages_pre_size.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                book_packages_pre_size.getPaint().setAntiAlias(true);
                if (packagesBean.isHas_purchased()) {
                    book_packages_details_buy_now.setText(R.string.label_purchased);
                    book_packages_details_buy_now.setEnabled(false);
                } else {
                    // The tag holds the package index that MyOnclickListener reads back to find
                    // which package to buy. Packages already bought get no listener and stay
                    // disabled.
                    book_packages_details_buy_now.setTag(position - 1);
                    book_packages_details_buy_now.setOnClickListener(new MyOnclickListener());
                }
                // The same index lets a tap on the package block open that package's detail
                // screen.
                book_details_packages.setTag(position - 1);
                book_details_packages.setOnClickListener(new MyOnclickListener());
            }
        }

        //评论区
        if (position - 1 == mData.get(0).getPackages().size() - 1 || mData.get(0).getPackages().size() == 0) {
            // Reached for the last header (position == size) or when there are no packages, which
            // leaves only header 0. So exactly one header shows the comment entry.
            layout_bg.setVisibility(View.VISIBLE);
            my_comment.setVisibility(View.VISIBLE);
            Account account = MyApplication.getAccount();
            // The avatar is loaded only for a signed-in account. Otherwise the image keeps the
            // layout's default.
            if (account != null) {
                ImageLoaderUtils.touIcon(context, iv_my_icon, account.head);
            }
            tv_directory_send_comment.setOnClickListener(new MyOnclickListener());
        }
    }


    /**
     * Fills the top header with the book's metadata from mData.get(0). It also wires the play
     * button, which MyOnclickListener handles through the iv_play case.
     */
    private void initHeaderView1(View headerView1) {
        ImageView book_cover_image = (ImageView) headerView1.findViewById(R.id.book_cover_image);
        ImageView iv_play = (ImageView) headerView1.findViewById(R.id.iv_play);
        TextView book_title = (TextView) headerView1.findViewById(R.id.book_title);
        TextView book_language = (TextView) headerView1.findViewById(R.id.book_language);
        TextView book_broadcast = (TextView) headerView1.findViewById(R.id.book_broadcast);
        TextView book_author = (TextView) headerView1.findViewById(R.id.book_author);
        TextView book_order = (TextView) headerView1.findViewById(R.id.book_order);
        TextView book_size = (TextView) headerView1.findViewById(R.id.book_size);

        TextView book_price = (TextView) headerView1.findViewById(R.id.book_price);
        TextView book_pre_size = (TextView) headerView1.findViewById(R.id.book_pre_size);

        // Assumes the dialect is never null, since getName is called on it directly.
        ImageLoaderUtils.display(context, book_cover_image, mData.get(0).getCover());
        book_title.setText(mData.get(0).getTitle());
        book_language.setText(mData.get(0).getDialect().getName());
        book_broadcast.setText(mData.get(0).getRecorder());
        book_author.setText(mData.get(0).getAuthor());
        book_order.setText(mData.get(0).getCount_of_sections() + "");
        // The total size is formatted by StringHelper.format2MiB before it is shown.
        book_size.setText(StringHelper.format2MiB(mData.get(0).getTotal_file_size()) + "");
        book_price.setText(mData.get(0).getPrice() + "");
        book_pre_size.setText(String.format(context.getString(R.string.label_price), mData.get(0).getFull_price()));
        // As with package prices, anti-aliasing is set again because setFlags clears it.
        book_pre_size.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        book_pre_size.getPaint().setAntiAlias(true);

        iv_play.setOnClickListener(new MyOnclickListener());
    }

    /**
     * Receives section changes from the player and moves the highlighted row, but only when the
     * change belongs to the book shown here.
     */
    public class MyOnsectionPositionChanged implements PlayerActivity4.OnSectionPositionChanged {

        @Override
        public void sectionPositionChanged(int position, int bookId) {
            Log.e("TAG","bookId === "+bookId);
            Log.e("TAG","mData.get(0).getId() === "+mData.get(0).getId());
            // Without this check, playing another book would move the highlight in this list.
            if (bookId == mData.get(0).getId()) {
                Log.e("TAG11111", "位置改变============================");
                // The highlight is a static field on SectionAdapter4, so it is shared by every
                // instance of that adapter.
                SectionAdapter4.mSectionPosition = position;
                mSectionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A tap on a top-level comment opens the comment screen for it. Reply id -1 marks that no
     * reply was chosen.
     */
    private class MyOnGroupClickListener implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            int commentId = mData.get(0).getComments().get(groupPosition).getId();
            String nickname = mData.get(0).getComments().get(groupPosition).getAccount().getNickname();
            startActivity(commentId, -1, nickname);
            // Returning true keeps the default expand and collapse from running, so groups stay
            // open.
            return true;
        }
    }

    /**
     * A tap on a reply opens the same screen with both the parent comment id and the reply id, and
     * names the reply's author.
     */
    private class MyOnChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            int commentId = mData.get(0).getComments().get(groupPosition).getId();
            // groupPosition and childPosition index straight into the comments and their replies,
            // matching how the comment adapter lays them out.
            int replayId = mData.get(0).getComments().get(groupPosition).getReplies().get(childPosition).getId();
            String nickname = mData.get(0).getComments().get(groupPosition).getReplies().get(childPosition).getAccount().getNickname();
            startActivity(commentId, replayId, nickname);
            return true;
        }
    }

    /**
     * Opens BookCommentActivity2. The extras keys commentId, replayId and nickName must match what
     * that screen reads.
     */
    private void startActivity(int commentId, int replayId, String nickname) {
        Intent intent = new Intent(context, BookCommentActivity2.class);
        intent.putExtra("commentId", commentId);
        intent.putExtra("replayId", replayId);
        intent.putExtra("nickName", nickname);
        context.startActivity(intent);
    }

    /**
     * One handler for all clickable header views, told apart by view id. Each package button and
     * package block gets its own instance, and none of them hold state.
     */
    private class MyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.book_packages_details_buy_now://购买按钮
                    // The tag holds the package index set in initHeaderView2, not the header
                    // position.
                    int position = (Integer) v.getTag();
                    final TextView buyButton = (TextView) v;
                    final PackageTo packagesBean = mData.get(0).getPackages().get(position);
                    final String msg = context.getString(R.string.dialog_buy_packages, packagesBean.getTitle(), packagesBean.getPrice());
                    // The package is bought only after the user confirms. The button is passed on
                    // so the callback can mark it as bought.
                    AlertDialogUtil.showDialog(context, "购买", msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HttpHelper.buy2("package", packagesBean.getId(), getBuyPackageCallback(buyButton));
                        }
                    }, null);
                    break;
                case R.id.tv_directory_send_comment://弹出评论区
                    CommentSoftUtils.showCommentView(context, book_details_ll_comment, book_details_et_comment);
                    break;
                case R.id.ll_header://点击头布局隐藏评论区
                    CommentSoftUtils.hideCommentView(context, book_details_ll_comment, null);
                    break;
                case R.id.iv_play:
                    // With no sections there is nothing to play, so only a toast is shown.
                    if (mData.get(0).getSections().size() != 0) {
                        //本书正在播放时直接回到播放界面
                        int bookId = mData.get(0).getId();
                        // mPlayModle must be 1, the service must be playing, and it must be this
                        // book. Only then does the app go back to the running player with action
                        // "second" instead of starting again.
                        if (PlayerService.mPlayModle == 1 && PlayerService.isPlay && PlayerService.mBookId == bookId) {
                            Intent intent = new Intent(context, PlayerActivity4.class);
                            intent.putExtra("action", "second");
                            intent.putExtra("bookid", PlayerService.mBookId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } else {
                            // Defaults start playback at section 0, offset 0. For a signed-in user
                            // these may be replaced by saved history.
                            Intent intent = new Intent(context, PlayerActivity4.class);
                            intent.putExtra("action", "start");
                            intent.putExtra("position", 0);
                            intent.putExtra("offset", 0);
                            intent.putExtra("bookid", bookId);
                            intent.putExtra("book_icon", mData.get(0).getCover());
                            intent.putExtra("book_title", mData.get(0).getTitle());
                            intent.putExtra("book_totle_size", mData.get(0).getTotal_file_size());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // A non-null token counts as signed in. Only then is playback history
                            // fetched before the player opens.
                            boolean isLogin = MyApplication.getToken() != null;
                            if (isLogin) {
                                HttpHelper.getHistory(bookId, getHistoryCallBack(intent));
                            } else {
                                Log.e("TAG", "从头播放");
                                context.startActivity(intent);
                            }
                        }

                    } else {
                        Toast.makeText(context, "当前书籍暂无章节，敬请期待", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.book_details_packages://套餐详情
                    // The tag gives the package index. The package object itself is passed to
                    // PackageActivity as the PACKAGE extra.
                    context.startActivity(new Intent(context, PackageActivity.class).putExtra("PACKAGE", mData.get(0).getPackages().get((Integer) v.getTag())));
                    break;
            }
        }
    }

    /**
     * Fetches saved playback history and then opens the player. If history parses, its section,
     * position and offset replace the defaults; if not, playback starts from the top.
     */
    private HttpHelper.Callback getHistoryCallBack(final Intent intent) {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                HistoryTo history = new GsonUtil().parseJson(result, HistoryTo.class);
                // A null result, from an empty body or a parse failure, still opens the player
                // with the defaults set by the caller.
                if (history != null) {
                    Log.e("TAG", "播放历史");
                    String action = Action.getAction(context, history.getSection().getId());
                    intent.putExtra("action", action);
                    intent.putExtra("position", history.getSection().getNumber());
                    intent.putExtra("offset", history.getOffset());
                }
                // The player is only opened from this success path. On failure a toast is shown
                // and nothing opens.
                context.startActivity(intent);
            }

            @Override
            public void onFailure(int statusCode, String result) {
                // Shows the server's error message if the body parses as FailureRequest, and a
                // generic network message if it does not.
                FailureRequest failureRequest = new GsonUtil2().parseJson(result, FailureRequest.class);
                Toast.makeText(context, failureRequest != null ? failureRequest.getMsg() : context.getString(R.string.net_go_out), Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Handles a finished package purchase. It updates the given button at once, then asks the host
     * to reload so the section page is rebuilt with unlocked rows.
     */
    private HttpHelper.Callback getBuyPackageCallback(final TextView btn_buy_package) {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                Toast.makeText(context, R.string.label_buy_success, Toast.LENGTH_SHORT).show();
                //更新列表UI
                btn_buy_package.setText(R.string.label_purchased);
                btn_buy_package.setEnabled(false);
                // The button is updated at once, and the pages are rebuilt on reload so newly
                // unlocked sections show. onDetailsRefreshListener must already be set.
                ISREFRESH = true;
                onDetailsRefreshListener.RefreshList2();
                // 判断一下当前播放的内容是不是跟详情页当前内容一样
                // 如果一样的话 ,发送广播
                if (PlayerService.mBookId == mData.get(0).getId()) {
                    // A broadcast goes out only when the player service holds this same book, so
                    // the player can reload its unlock state.
                    context.sendBroadcast(new Intent().setAction(REFRESH_DATA1));
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
                FailureRequest failureRequest = new GsonUtil2().parseJson(result, FailureRequest.class);
                Toast.makeText(context, failureRequest != null ? failureRequest.getMsg() : context.getString(R.string.net_go_out), Toast.LENGTH_SHORT).show();
            }
        };
    }

    //列表item的点击事件
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List position 2 maps to section 0. For example, a tap at position 5 opens section 3,
            // and the background header at position 1 is ignored.
            if (position != 1) { //跳过顶部的头布局，章节从第2项开始
                // Free sections and bought sections open the player. Any other section shows the
                // buy prompt.
                final SectionEntity section = mData.get(0).getSections().get(position - 2);
                if (section.isIs_free() || section.isHas_purchased()) {
                    int bookId = mData.get(0).getId();
                    Intent intent = new Intent(context, PlayerActivity4.class);
                    String action = Action.getAction(context, section.getId());
                    intent.putExtra("action", action);
                    intent.putExtra("position", position - 2);
                    intent.putExtra("offset", 0);
                    intent.putExtra("bookid", bookId);
                    intent.putExtra("book_icon", mData.get(0).getCover());
                    intent.putExtra("book_title", mData.get(0).getTitle());
                    intent.putExtra("book_totle_size", mData.get(0).getTotal_file_size());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    // The new section is highlighted right away, before the player reports back
                    // through MyOnsectionPositionChanged.
                    SectionAdapter4.mSectionPosition = position - 2;
                    mSectionAdapter.notifyDataSetChanged();
                } else {
                    showBuyDialog(section);
                }
            }
        }

    }

    /**
     * Asks before buying a single section. In the DM flavor the user is sent to a product page
     * instead of buying here.
     */
    public void showBuyDialog(final SectionEntity section) {

        // The non-DM prompt shows the section price and buys through HttpHelper.buy2 with type
        // "section".
        if(!FlavorUtil.isDM()) {
            String message = String.format(context.getString(R.string.dialog_buy_section), section.getPrice());
            AlertDialogUtil.showDialog(context, context.getString(R.string.prompt), message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The refresh broadcast goes out on confirm, before the login check and before
                    // any purchase request.
                    context.sendBroadcast(new Intent().setAction(REFRESH_DATA1));
                    boolean isLogin = MyApplication.getToken() != null;
                    // When the user is not signed in, the context is cast to BaseActivity to show
                    // its login prompt, so the adapter must be built with such an activity.
                    if (!isLogin) {
                        ((BaseActivity) context).showLoginAlert();
                    } else {
                        // The result goes to getBuyRequestCallBack, which handles a successful
                        // buy.
                        HttpHelper.buy2("section", section.getId(), getBuyRequestCallBack());
                    }
                }
            }, null);
        } else {

            // This message has no price; confirming leads to RequestActivity.goDMProduct.
            String message = context.getString(R.string.dialog_buy_section_dm);
            AlertDialogUtil.showDialog(context, context.getString(R.string.prompt), message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RequestActivity.goDMProduct(context);
                }
            }, null);
        }

    }

    //购买单本后的回调
    public HttpHelper.Callback getBuyRequestCallBack() {
        // On success it rebuilds the pages through ISREFRESH and RefreshList2 and sends the
        // refresh broadcast. onDetailsRefreshListener must be set first.
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                Toast.makeText(context, context.getString(R.string.label_buy_success), Toast.LENGTH_SHORT).show();
                // Rebuilds the pages on reload, as a pull-down does, so the bought row shows.
                ISREFRESH = true;
                onDetailsRefreshListener.RefreshList2();
                context.sendBroadcast(new Intent().setAction(REFRESH_DATA1));
            }

            @Override
            public void onFailure(int statusCode, String result) {
                FailureRequest failureRequest = new GsonUtil2().parseJson(result, FailureRequest.class);
                Toast.makeText(context, failureRequest != null ? failureRequest.getMsg() : context.getString(R.string.net_go_out), Toast.LENGTH_SHORT).show();
                // The broadcast is also sent on failure, so listeners reload either way.
                context.sendBroadcast(new Intent().setAction(REFRESH_DATA1));
            }
        };
    }

    /**
     * Has to be called before any refresh, load-more or buy callback runs, because those call it
     * without a null check.
     */
    public void setOnDetailsRefreshListener(OnDetailsRefreshListener onDetailsRefreshListener) {
        this.onDetailsRefreshListener = onDetailsRefreshListener;
    }


    /**
     * POSITION_NONE makes the pager destroy every page and call instantiateItem again on the next
     * notifyDataSetChanged. POSITION_UNCHANGED keeps the current views, for example while more
     * comments are loading.
     */
    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        return ISREFRESH ? POSITION_NONE : POSITION_UNCHANGED;
    }

    //刷新列表回调接口
    public interface OnDetailsRefreshListener {
        /**
         * Called on pull-down of the comment page.
         */
        void RefreshList1();

        /**
         * Called on pull-down of the section page and after either kind of purchase.
         */
        void RefreshList2();

        /**
         * Called on pull-up of the comment page. It gets the comment adapter's holder and the list
         * so the host can append comments.
         */
        void LoadMore1(BookCommentAdapter2.ViewHolder holder, PullToRefreshExpandableListView book_detials_pager_listview);
    }

    /**
     * Static, so it is shared by every instance of this adapter. Pull-down and purchases set it to
     * true, and pull-up sets it to false.
     */
    public static boolean ISREFRESH = false;

    /**
     * Sends refresh gestures on both lists to the host listener, choosing the target by the id of
     * the pulled view.
     */
    private class MyDetailsRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

        @Override
        public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
            // Set before the reload, so the next notifyDataSetChanged rebuilds both pages from the
            // new data.
            ISREFRESH = true;
            switch (refreshView.getId()) {
                case R.id.book_detials_pager_pull_listview:
                    onDetailsRefreshListener.RefreshList1();
                    break;
                case R.id.book_detials_pager_listview:
                    onDetailsRefreshListener.RefreshList2();
                    break;
            }

            // The spinner is stopped after a fixed 1000 ms, whether or not the reload has finished
            // by then.
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.onRefreshComplete();
                }
            }, 1000);

        }

        @Override
        public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
            // Cleared so that adding more comments does not rebuild the pages and reset the scroll
            // position.
            ISREFRESH = false;
            switch (refreshView.getId()) {
                case R.id.book_detials_pager_pull_listview:
                    // Only the comment list allows pull-up, so no other id has a case here.
                    onDetailsRefreshListener.LoadMore1(bookCommentAdapter2.holder,book_detials_pager_pull_listview);
                    break;

            }

            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.onRefreshComplete();
                }
            }, 1000);


        }
    }
}
