/*
 * Shows one book's detail screen: a two-page ViewPager (details and comments) kept in step with a
 * RadioGroup, and fed by a network fetch of the book. initialize reads the book id, hands a shared
 * list to the pager adapter, starts getData and wires the listeners. The fetch callback replaces
 * the list's single entry, wires the buy, audition and share clicks, caches the raw JSON under the
 * book id and notifies the adapter. Clicks open the player (possibly resuming from play history),
 * confirm a purchase, open the share screen or post a comment. A successful purchase or comment
 * reloads the book after a short delay through refresh.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.BookCommentAdapter2;
import com.garveto.jinyong.adapter.BookDetailsPagerAdapter;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.to.CommentListTo;
import com.garveto.jinyong.to.HistoryTo;
import com.garveto.jinyong.utils.Action;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.CommentSoftUtils;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.GsonUtil2;
import com.garveto.jinyong.widget.DescriptorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 介绍：书籍详情
 */
public class BookDetailsActivity extends BaseActivity {
    /**
     * Book id from the "bookId" intent extra, -1 when absent; every request on this screen uses
     * it.
     */
    private int bookId;
    private DescriptorView descriptorView;
    /**
     * Shared by reference with the pager adapter and cleared before each add, so it holds at most
     * one book; handlers that read get(0) are only wired once a fetch has succeeded.
     */
    private List<BookDetialTo> mData;
    private BookDetailsPagerAdapter pagerAdapter;
    @ViewInject(R.id.book_details_group)
    private RadioGroup book_details_group = null;
    @ViewInject(R.id.book_details_viewpager)
    private ViewPager book_details_viewpager = null;
    @ViewInject(R.id.fl_menu)
    private FrameLayout fl_menu = null;
    // 底部
    @ViewInject(R.id.book_details_rl_bottom_menu)
    private RelativeLayout book_details_rl_bottom_menu = null;
    @ViewInject(R.id.book_details_tv_audition)
    private TextView book_details_tv_audition = null;
    @ViewInject(R.id.book_details_tv_buy)
    private TextView book_details_tv_buy = null;
    @ViewInject(R.id.book_details_share)
    private ImageView book_details_share = null;

    // 评论
    @ViewInject(R.id.ll_comment)
    private LinearLayout book_details_ll_comment = null;
    @ViewInject(R.id.et_comment)
    private EditText book_details_et_comment = null;
    @ViewInject(R.id.btn_commit)
    private TextView book_details_btn_commit = null;
    /**
     * Declared but not assigned or read here.
     */
    private View bookDetailsView;

    // 当前显示view在ViewPager中的位置
    private static int position;

    // 图库详情页面，功能主要分为两个部分介绍和评论
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_listen_library_details;
    }

    // 标题返回书籍名
    @Override
    public void setTitleBar() {
        String title = getIntent().getStringExtra("title");
        setTitleText(title, R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        // When the extra is missing, fall back to the value that onSaveInstanceState stored under
        // the same key.
        bookId = getIntent().getIntExtra("bookId", -1);
        Log.e("TAG", "bookId == " + bookId);
        if ((bookId == -1) && (savedInstanceState != null)) {
            bookId = savedInstanceState.getInt("bookId");
        }
        // 使用加载介绍viewpager
        mData = new ArrayList<>();
        // The adapter gets the same mData list and the comment input views, so a later clear/add
        // followed by notifyDataSetChanged redraws both pages.
        pagerAdapter = new BookDetailsPagerAdapter(BookDetailsActivity.this, mData, book_details_ll_comment,
                book_details_et_comment, application);
        book_details_viewpager.setAdapter(pagerAdapter);

        // 获取网络数据
        getData();

        // 参数作用给RadioButton设置监听
        book_details_group.check(R.id.book_details_group_btn1);
        // The first tab is checked before this listener is attached, so the initial check does not
        // run MyOnCheckedChangeListener.
        book_details_group.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        book_details_viewpager.addOnPageChangeListener(new MyOnPageChangeListener());

        // Only the comment send button is wired here; buy, audition and share get their listeners
        // in the fetch callback, after mData has an entry.
        book_details_btn_commit.setOnClickListener(clickListener);

        // Lets the adapter's pull-to-refresh and load-more gestures call back into getData and
        // getCommentData.
        pagerAdapter.setOnDetailsRefreshListener(new MyOnDetailsRefreshListener());
    }

    /**
     * 获取书籍详情
     *
     */
    private void getData() {
        // The static flag on BookCommentAdapter2 is reset before every fetch; LoadMore1 sets it
        // the same way.
        BookCommentAdapter2.isFirst = true;
        HttpHelper.getBook(bookId, getBookDetailsCallback());
    }

    private HttpHelper.Callback getBookDetailsCallback() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                BookDetialTo bookDetials = new GsonUtil().parseJson(result, BookDetialTo.class);
                // A purchased book leaves the buy button disabled and with no click listener;
                // otherwise the listener is attached.
                if (bookDetials.isHas_purchased()) {
                    book_details_tv_buy.setText("已购");
                    book_details_tv_buy.setEnabled(false);
                } else {
                    book_details_tv_buy.setText("购买");
                    book_details_tv_buy.setOnClickListener(clickListener);
                }
                // Replacing the entry, rather than appending to it, lets a reload after a comment
                // or purchase overwrite the earlier data.
                mData.clear();
                mData.add(bookDetials);
                // 试听点击事件
                book_details_tv_audition.setOnClickListener(clickListener);

                book_details_share.setOnClickListener(clickListener);
                //-------------书籍详情缓存-----------------------
                String key = SPUtils.getInstance(BookDetailsActivity.this).getString(bookDetials.getId() + "", "null");
                if (key.equals("null")) {
                    Log.e("tinashuajhuanc", "添加书籍详情缓存");
                    SPUtils.getInstance(BookDetailsActivity.this).save(bookDetials.getId() + "", result);
                } else {
                    Log.e("tinashuajhuanc", "更新");
                    SPUtils.getInstance(BookDetailsActivity.this).update(bookDetials.getId() + "", result);
                }
                //----------------------------

                pagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                // A null parse means the error body was not readable JSON, so the generic network
                // message from R.string.net_go_out is shown instead.
                FailureRequest failureRequest = new GsonUtil2().parseJson(result, FailureRequest.class);
                if (null == failureRequest) {
                    Toast.makeText(BookDetailsActivity.this, R.string.net_go_out, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BookDetailsActivity.this, failureRequest.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /*
     * 点击事件执行相应事物
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.book_details_tv_audition: // 试听
                    // Playback is offered only when the book has at least one section; otherwise
                    // the toast explains that there are no chapters yet.
                    if(mData.get(0).getSections().size()!=0) {
                        int bookId = mData.get(0).getId();
                        // If PlayerService's static state says mode 1, playing, and the same book,
                        // the player is opened with action "second" and no position, so the
                        // current playback is not restarted.
                        if ((PlayerService.mPlayModle == 1) && (PlayerService.isPlay) && (PlayerService.mBookId == bookId)) {
                            Log.e("TAG=========", "继续播放");
                            Intent intent = new Intent(getApplicationContext(), PlayerActivity4.class);
                            intent.putExtra("action", "second");
                            intent.putExtra("bookid", PlayerService.mBookId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            Log.e("TAG=========", "播放书签");
                            // Otherwise the intent starts from section 0 at offset 0 and carries
                            // the book's cover, title and size. When a token exists, play history
                            // is fetched first and may change these values before launch.
                            Intent intent = new Intent(BookDetailsActivity.this, PlayerActivity4.class);
                            intent.putExtra("action", "start");
                            intent.putExtra("position", 0);
                            intent.putExtra("offset", 0);
                            intent.putExtra("bookid", bookId);
                            intent.putExtra("book_icon", mData.get(0).getCover());
                            intent.putExtra("book_title", mData.get(0).getTitle());
                            intent.putExtra("book_totle_size", mData.get(0).getTotal_file_size());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            if (MyApplication.getToken() != null) {
                                HttpHelper.getHistory(bookId, getHistoryCallBack(intent));
                            } else {
                                Log.e("TAG", "从头播放");
                                startActivity(intent);
                            }
                        }
                    }else{
                        Toast.makeText(BookDetailsActivity.this, "当前书籍暂无章节，敬请期待", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.book_details_tv_buy: // 购买
                    // checkLogin gates the purchase; the price is put into the dialog text, and
                    // only the positive button sends buy2 with type "book" and this screen's
                    // bookId.
                    if (MyApplication.checkLogin(BookDetailsActivity.this)) {
                        String money = "" + mData.get(0).getPrice();
                        String massage = getString(R.string.dialog_buy_book,money);
                        AlertDialogUtil.showDialog(BookDetailsActivity.this, "购买", massage,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        HttpHelper.buy2("book", bookId, getBuyRequestCallBack());
                                    }
                                }, null);
                    }
                    break;
                case R.id.book_details_share: // 分享
                        // The intent targets the class of this MoreActivity instance, with tag 1
                        // and the book's id, title and cover.
                        MoreActivity moreActivity = new MoreActivity(BookDetailsActivity.this);
                        Intent intent = new Intent(BookDetailsActivity.this, moreActivity.getClass());
                        intent.putExtra("tag", 1);
                        intent.putExtra("bookId", mData.get(0).getId());
                        // Picks the second section if it is free, else the first if that is free,
                        // else 0. Example: sections [paid, free] give the second id; [free, paid]
                        // give the first id; [paid] gives 0.
                        if (mData.get(0).getSections().size() > 1 && mData.get(0).getSections().get(1).is_free()) {
                            intent.putExtra("sectionId", mData.get(0).getSections().get(1).getId());
                        } else if (mData.get(0).getSections().size() > 0 && mData.get(0).getSections().get(0).is_free()) {
                            intent.putExtra("sectionId", mData.get(0).getSections().get(0).getId());
                        } else {
                            intent.putExtra("sectionId", 0);
                        }
                        intent.putExtra("massage", mData.get(0).getTitle());
                        intent.putExtra("imagePath", mData.get(0).getCover());
                        startActivity(intent);
                    break;

                case R.id.btn_commit: // 评论发送
                    // The text is sent as typed; reportBookComment rejects only the exact empty
                    // string, so a comment of spaces gets through.
                    String comment = book_details_et_comment.getText().toString();
                    reportBookComment(comment);
                    break;
                default:
                    break;
            }
        }
    };


    private HttpHelper.Callback getHistoryCallBack(final Intent intent) {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // With a parsed history, Action.getAction picks the action from the saved section
                // id, and the section number and saved offset replace the start values; without
                // one the intent starts unchanged.
                HistoryTo history = new GsonUtil().parseJson(result, HistoryTo.class);
                if (history != null) {
                    Log.e("TAG", "播放历史");
                    String action = Action.getAction(BookDetailsActivity.this,
                            history.getSection().getId());
                    intent.putExtra("action", action);
                    intent.putExtra("position", history.getSection().getNumber());
                    intent.putExtra("offset", history.getOffset());
                }
                startActivity(intent);
            }

            @Override
            public void onFailure(int statusCode, String result) {
                // On failure the prepared player intent is never started; only a toast appears.
                FailureRequest failureRequest = new GsonUtil().parseJson(result, FailureRequest.class);
                if (null == failureRequest) {
                    Toast.makeText(BookDetailsActivity.this, R.string.net_go_out, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(BookDetailsActivity.this, failureRequest.getMsg(), Toast.LENGTH_SHORT)
                        .show();
            }
        };
    }

    /**
     * 书籍评论
     */
    private void reportBookComment(String comment) {
        // An empty comment shows a toast and goes no further. A non-empty one needs a login, hides
        // the keyboard before the request, and has any exception from either call printed and
        // swallowed.
        if ("".equals(comment)) {
            Toast.makeText(BookDetailsActivity.this, R.string.dialog_message_talk_space, Toast.LENGTH_SHORT).show();
        } else {
            if (MyApplication.checkLogin(BookDetailsActivity.this)) {
                try {
                    // 隐藏键盘
                    CommentSoftUtils.hideCommentView(BookDetailsActivity.this, book_details_ll_comment, book_details_et_comment);
                    HttpHelper.addBookComment(bookId, comment, getReportRequestCallBack());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private HttpHelper.Callback getReportRequestCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // 发送成功隐藏键盘
                CommentSoftUtils.hideCommentView(BookDetailsActivity.this,
                        book_details_ll_comment, book_details_et_comment);
                Toast.makeText(BookDetailsActivity.this, R.string.label_comment_success, Toast.LENGTH_SHORT)
                        .show();
                refresh();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                FailureRequest failureRequest = new GsonUtil().parseJson(result, FailureRequest.class);
                if (null == failureRequest) {
                    Toast.makeText(BookDetailsActivity.this, R.string.net_go_out, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(BookDetailsActivity.this, failureRequest.getMsg(), Toast.LENGTH_SHORT)
                        .show();
            }
        };
    }

    private void refresh() {
        // Runs on a new worker thread: after a 500 ms sleep it sets the adapter's static ISREFRESH
        // flag and calls RefreshList1, which calls getData, so the fetch is issued from this
        // thread. An interrupt during the sleep skips both steps.
        Thread thread = new Thread() {
            @Override
            public void run() {
                //延时0.5s，为了不让显示得太突兀
                try {
                    sleep(500);
                    BookDetailsPagerAdapter.ISREFRESH = true;
                    new MyOnDetailsRefreshListener().RefreshList1();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * 购买请求
     */
    private HttpHelper.Callback getBuyRequestCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                Toast.makeText(BookDetailsActivity.this, R.string.label_buy_success, Toast.LENGTH_SHORT).show();
                // Marks the bottom buy button purchased at once without waiting for the reload (the
                // details header holds a hidden view with the same id, so no lookup by id).
                TextView btn_buy_book = book_details_tv_buy;
                btn_buy_book.setText(R.string.label_purchased);
                btn_buy_book.setEnabled(false);
                // The reload that follows brings back has_purchased, and the fetch callback then
                // sets the button to "已购" and leaves it disabled.
                refresh();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                FailureRequest failureRequest = new GsonUtil2().parseJson(result, FailureRequest.class);
                // Same fallback as the other failure handlers: a missing or unreadable error body
                // shows the net_go_out message.
                Toast.makeText(BookDetailsActivity.this, failureRequest != null ? failureRequest.getMsg() : getString(R.string.net_go_out), Toast.LENGTH_SHORT)
                        .show();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, not just the first start.
        showPlayButton(R.drawable.ic_running_org);
    }

    // onSaveInstanceState通过Bundle参数可保存状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that initialize can recover the id when the intent extra is missing.
        outState.putInt("bookId", bookId);
    }

    private class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The details tab shows fl_menu and page 0; the comments tab first hides the soft
            // keyboard through the group's window token, then hides fl_menu and shows page 1.
            if (checkedId == R.id.book_details_group_btn1) {
                // 加载详情
                fl_menu.setVisibility(View.VISIBLE);
                book_details_viewpager.setCurrentItem(0);
            } else if (checkedId == R.id.book_details_group_btn2) {
                // 加载评论
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(group.getWindowToken(), 0);
                fl_menu.setVisibility(View.GONE);
                book_details_viewpager.setCurrentItem(1);
            }
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swiping checks the matching tab, which in turn runs MyOnCheckedChangeListener; its
            // setCurrentItem call asks for the page that is already shown.
            if (position == 0) {
                book_details_group.check(R.id.book_details_group_btn1);
            } else if (position == 1) {
                book_details_group.check(R.id.book_details_group_btn2);
            }
            BookDetailsActivity.position = position;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Returns the last selected page, which is 0 until the first page change because the field is
     * a static int.
     */
    public static int getCurrentPagerIdx() {
        return position;
    }

    /**
     * 获取更多评论
     */
    private void getCommentData(BookCommentAdapter2.ViewHolder holder, PullToRefreshExpandableListView book_detials_pager_pull_listview) {
        // 加载更多评论，传回当前哦最后一个点评的时间timestamp
        int size = mData.get(0).getComments().size() - 1;
        if (size >= 0) {
            String timestamp = mData.get(0).getComments().get(size).getCreated_at();
            HttpHelper.getBookcommentsByT(bookId, getMoreCommentsRequestCallBack(holder, book_detials_pager_pull_listview), timestamp);
        } else {
            Toast.makeText(BookDetailsActivity.this, R.string.finish_comment, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载更多评论
     */
    private HttpHelper.Callback getMoreCommentsRequestCallBack(final BookCommentAdapter2.ViewHolder holder,
                                                               final PullToRefreshExpandableListView book_detials_pager_pull_listview) {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // A non-empty page is appended to the book's own comment list, every group from 0
                // to the new size minus one is expanded, and the adapter redraws; an empty page
                // only shows the toast.
                CommentListTo CommentListTo = new GsonUtil().parseJson(result, CommentListTo.class);
                if (CommentListTo.getComments().size() > 0) {
                    mData.get(0).getComments().addAll(CommentListTo.getComments());
                    for (int i = 0; i < mData.get(0).getComments().size(); i++) {
                        book_detials_pager_pull_listview.getRefreshableView().expandGroup(i);
                    }
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(BookDetailsActivity.this, R.string.finish_comment, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
                FailureRequest failureRequest = new GsonUtil().parseJson(result, FailureRequest.class);
                if (null == failureRequest) {
                    Toast.makeText(BookDetailsActivity.this, R.string.net_go_out, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(BookDetailsActivity.this, failureRequest.getMsg(), Toast.LENGTH_SHORT)
                        .show();
            }
        };
    }

    /**
     * 书籍详情刷新监听器
     */
    private class MyOnDetailsRefreshListener implements BookDetailsPagerAdapter.OnDetailsRefreshListener {
        /**
         * Both refresh callbacks reload the whole book through getData; LoadMore1 resets the
         * static flag and asks for the next page of comments.
         */
        @Override
        public void RefreshList1() {
            getData();
        }

        @Override
        public void LoadMore1(BookCommentAdapter2.ViewHolder holder, PullToRefreshExpandableListView book_detials_pager_pull_listview) {
            BookCommentAdapter2.isFirst = true;
            getCommentData(holder, book_detials_pager_pull_listview);
        }

        @Override
        public void RefreshList2() {
            getData();
        }
    }
}
