/*
 * Shows one book's sections and lets the user play, delete or buy them, keyed by the bookId passed
 * in the intent. The list is filled first from a JSON copy cached in SPUtils under the book id.
 * HttpHelper.getBook then refreshes it: its callback re-caches the reply on success and falls back
 * to the cache on failure. Pull-to-refresh and a successful purchase run the same request.
 * bookDetialTo holds the last parsed book and is shared by the click, long-click and
 * position-change handlers, which all map a list row to a section of that book.
 */
package com.garveto.jinyong.activity.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.adapter.SectionAdapter4;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DownloadInfoHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.utils.Action;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.RequestActivity;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.dao.DownloadInfo;

public class DownloadBookSectionDetailsActivity extends BaseActivity {
    private static final String TAG = DownloadBookSectionDetailsActivity.class.getSimpleName();

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_download_details2;
    }

    /**
     * Broadcast action sent when a purchase is confirmed and again when its result arrives,
     * success or failure; it is public, static and not final.
     */
    public static String REFRESH_DATA = "com.garveto.jinyong.REFRESH_DATA";

    /**
     * 集数
     */
    @ViewInject(R.id.section_listview)
    private PullToRefreshListView section_listview;
    private SectionAdapter4 mSectionAdapter;
    private int bookId;
    /**
     * Set by the cache read in initialize or by either request callback; the click and long-click
     * handlers index its sections by row position.
     */
    private BookDetialTo bookDetialTo;

    /**
     * Read from PlayerService.currentPosition once, when the activity object is built, and never
     * reassigned; later highlight changes go through mSectionAdapter.mSectionPosition instead.
     */
    int sectionPosition = PlayerService.currentPosition;// 正在播放的集数

    /**
     * Field default, replaced in initialize by the "booktitle" extra before setTitleBar runs.
     */
    private String bookTitle = "下载";
    private Context context = this;
    private DownloadManager downloadManager;

    @Override
    public void setTitleBar() {
        setTitleText(bookTitle, R.color.font_0)
                .showBackButton(1)
        ;
        setTitleBarBackground(R.color.bar);
    }



    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        downloadManager=DownloadManager.getInstance(this);
        // A missing "bookId" extra yields 0, which then serves as both the cache key "0" and the
        // server request id.
        bookId = getIntent().getIntExtra("bookId", 0);
        bookTitle=getIntent().getStringExtra("booktitle");


        mSectionAdapter=new SectionAdapter4();

        section_listview.setAdapter(mSectionAdapter);

        //将服务器返回的数据序列化成类似json数据的字符串，保存到sp里，以id为key
        String bookStr2 = SPUtils.getInstance(this).getString("" + bookId, "null");
        // The literal string "null" is the absent-value sentinel for SPUtils lookups; a cache hit
        // fills the list immediately and the request below only refreshes it.
        if (!bookStr2.equals("null")){
            Log.e("bookStr2初始化",bookStr2);
            bookDetialTo = new GsonUtil().parseJson(bookStr2, BookDetialTo.class);

            mSectionAdapter.setDatas(
                    this,
                    bookDetialTo.getSections(),
                    bookDetialTo.getId(),
                    sectionPosition,
                    bookDetialTo.getCover(),
                    bookDetialTo.getTitle(),
                    bookDetialTo.getTotal_file_size(),application);

        }




        // Sent even when the cache was hit; the callback either rewrites cache and adapter or
        // falls back to the cache.
        HttpHelper.getBook(bookId, getBookDetailsCallback());
        section_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        section_listview.setOnRefreshListener( getRefreshListner());
        section_listview.getRefreshableView().setOnItemLongClickListener(getRemovelistner());
        section_listview.setOnItemClickListener(new MyOnItemClickListener());
        // The listener is registered through a newly constructed PlayerActivity4 object, not a
        // started activity.
        PlayerActivity4 playerActivity4 = new PlayerActivity4();
        playerActivity4.setOnSectionPositionChanged(new MyOnsectionPositionChanged());
        // Runs last so the title bar shows the title read from the intent rather than the field
        // default.
        setTitleBar();
    }
    private PullToRefreshBase.OnRefreshListener<ListView> getRefreshListner() {

        return new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {


                // The spinner closes after a fixed 2000 ms whether or not the request below has
                // answered; the rows change only when its callback arrives.
                section_listview.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        section_listview.onRefreshComplete();

                    }
                }, 2000);
                HttpHelper.getBook(bookId, getBookDetailsCallback());

            }
        };



    }
    /**
     * 章节点击购买接口
     */
    public void showBuyDialog(final SectionEntity section) {
        // Non-DM builds confirm a priced purchase in-app; DM builds skip the dialog and hand off
        // to RequestActivity.goDMProduct.
        if (!FlavorUtil.isDM()) {
            String message = String.format(getString(R.string.dialog_buy_section), section.getPrice());
            AlertDialogUtil.showDialog(this, getString(R.string.prompt), message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sent on confirmation, before the login check, so it fires even when the user
                    // is sent to log in instead of buying.
                    sendBroadcast(new Intent().setAction(REFRESH_DATA));

                    // A null token means not logged in; only then is the login prompt shown
                    // instead of calling buy2 with type "section".
                    if (MyApplication.getToken() == null) {
                        showLoginAlert();
                    } else {
                        HttpHelper.buy2("section", section.getId(), getBuyRequestCallBack());

                    }
                }
            }, null);

        } else {
            //到大猫购买

            RequestActivity.goDMProduct(this);

        }
    }
    public HttpHelper.Callback getBuyRequestCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // After success the book is re-fetched, so the section's purchased flag, which
                // decides play versus buy in MyOnItemClickListener, is reloaded.
                Toast.makeText(context, context.getString(R.string.label_buy_success), Toast.LENGTH_SHORT).show();
                context.sendBroadcast(new Intent().setAction(REFRESH_DATA));
                HttpHelper.getBook(bookId, getBookDetailsCallback()); // 刷新页面

            }

            @Override
            public void onFailure(int statusCode, String result) {
                // The toast appears only when the error body parses into a FailureRequest; the
                // refresh broadcast is sent either way.
                FailureRequest failureRequest = new GsonUtil().parseJson(result, FailureRequest.class);
                if (failureRequest != null)
                    Toast.makeText(context, failureRequest.getMsg(), Toast.LENGTH_SHORT).show();
                context.sendBroadcast(new Intent().setAction(REFRESH_DATA));
            }
        };
    }
    public AdapterView.OnItemLongClickListener getRemovelistner() {

        return

                new AdapterView.OnItemLongClickListener() {

                    /**
                     * 长按删除dialog
                     */
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // Row positions run one ahead of section indexes, so position 3 reads
                        // sections.get(2).
                        int sectionId = bookDetialTo.getSections().get(position-1).getId();

                        // Only a section with a finished download gets the delete dialog; other
                        // rows just consume the long press.
                        final DownloadInfo downloadInfo= DownloadInfoHelper.getSectionFinshInfo(DownloadBookSectionDetailsActivity.this,sectionId);
                        if (downloadInfo != null)
                            AlertDialogUtil.showDialog(DownloadBookSectionDetailsActivity.this, getString(R.string.label_delete),getString(R.string.dialog_confirm_delete_section), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (downloadInfo != null) {

                                        // The task is removed by its URL, then the adapter redraws
                                        // so every row re-reads its download state.
                                        downloadManager.removeBookTask(downloadInfo.getUrl());
                                        mSectionAdapter.notifyDataSetChanged();
                                    }
                                }
                            }, null);
                        // Returning true consumes the long press, so the ordinary item click does
                        // not also fire.
                        return true;
                    }
                };
    }
    // 点击某集跳转播放界面
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e("TAG", "position == " + position);
            // 免费或已购买的集数进入播放界面，否则弹出购买对话框
            SectionEntity section = bookDetialTo.getSections().get(position - 1);
            Log.e("TAG", "section getTitle= " + section.getTitle());
            Log.e("TAG", "section getId= " + section.getId());
            // Cover path comes from the local database entry for bookId, not from bookDetialTo.
            String bookcover= DBHelper.getBookImagePath(bookId);

            // Free or already bought sections play; any other opens the purchase flow.
            if(section.isIs_free() || section.isHas_purchased()){
                int bookId  = bookDetialTo.getId();
                Intent intent = new Intent(context, PlayerActivity4.class);
                // The player gets the action built from the section id, the zero-based index
                // (position - 1) and offset 0.
                String action = Action.getAction(context, section.getId());
                intent.putExtra("action", action);
                intent.putExtra("position", position - 1);
                intent.putExtra("offset", 0);
                intent.putExtra("bookid", bookId);
                intent.putExtra("book_icon", bookcover);
                intent.putExtra("book_title", bookDetialTo.getTitle());
                intent.putExtra("book_totle_size", bookDetialTo.getTotal_file_size());

                // If a PlayerActivity4 is already in the task, the activities above it are closed
                // instead of stacking a second player.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                context.startActivity(intent);

                mSectionAdapter.mSectionPosition = position - 1; //刷新当前集数位置，当是在同一本书的情况下。
                mSectionAdapter.notifyDataSetChanged(); // 刷新集数

            }else{
                showBuyDialog(section);
            }
        }

    }

    private HttpHelper.Callback getBookDetailsCallback() {

        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // The reply is parsed, cached under the book id (save when no entry exists yet,
                // update otherwise), then pushed to the adapter with sectionPosition as the
                // highlight.
                bookDetialTo = new GsonUtil().parseJson(result, BookDetialTo.class);

                //将服务器返回的数据序列化成类似json数据的字符串，保存到sp里，以id为key
                if (SPUtils.getInstance(DownloadBookSectionDetailsActivity.this).getString("" + bookId, "null").equals("null"))
                    SPUtils.getInstance(DownloadBookSectionDetailsActivity.this).save("" + bookDetialTo.getId(), result);
                else
                    SPUtils.getInstance(DownloadBookSectionDetailsActivity.this).update("" + bookDetialTo.getId(), result);
                bookDetialTo = new GsonUtil().parseJson(result, BookDetialTo.class);

               mSectionAdapter.setDatas(
                        DownloadBookSectionDetailsActivity.this,
                        bookDetialTo.getSections(),
                        bookDetialTo.getId(),
                        sectionPosition,
                        bookDetialTo.getCover(),
                        bookDetialTo.getTitle(),
                        bookDetialTo.getTotal_file_size(), application
                );
            }

            @Override
            public void onFailure(int statusCode, String result) {

                //请求失败时从sp里读取以id为key保存的数据
                String bookStr2 = SPUtils.getInstance(DownloadBookSectionDetailsActivity.this).getString("" + bookId, "null");
                // With no cached copy the failure leaves the list unchanged and shows no message.
                if (!bookStr2.equals("null")){
                    bookDetialTo = new GsonUtil().parseJson(bookStr2, BookDetialTo.class);

                    mSectionAdapter.setDatas(
                            DownloadBookSectionDetailsActivity.this,
                            bookDetialTo.getSections(),
                            bookDetialTo.getId(),
                            sectionPosition,
                            bookDetialTo.getCover(),
                            bookDetialTo.getTitle(),
                            bookDetialTo.getTotal_file_size(),
                            application);

                }
            }
        };
    }




    /**
     * 当播放界面集数位置改变 那 这个界面的集数高亮位置也要改变
     */
    public class MyOnsectionPositionChanged implements PlayerActivity4.OnSectionPositionChanged{
        @Override
        public void sectionPositionChanged(int position, int bookId) {
            Log.e(TAG, "bookId === " + bookId);
            Log.e(TAG, "mData.get(0).getId() === " + bookDetialTo.getId() );
            // Only position changes for the book shown here move the highlight; other books are
            // ignored.
            if (bookId == bookDetialTo.getId()){
                Log.e(TAG, "位置改变============================");
                mSectionAdapter.mSectionPosition = position;// 刷新当前集数位置，当是在同一本书的情况下
                mSectionAdapter.notifyDataSetChanged(); // 刷新集数
            }
        }
    }






}
