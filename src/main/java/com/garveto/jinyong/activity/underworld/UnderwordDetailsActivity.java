/*
 * Shows one event's detail page: a header with cover, text and an audio play button above an
 * expandable list of comments and their replies, with like and comment controls. onCreate binds to
 * PlayerService and requests the event. That response builds the adapter, the header and the
 * pull-to-refresh listener, while each onResume requests the first comment page through a second
 * callback. The shared comments list backs the adapter, and the flag field tells that callback
 * whether to replace the list (first page) or append to it (a pull-up page keyed by the last
 * comment's creation time). Posting a comment reloads the whole list through a third callback, and
 * the bound IPlayerService proxy plays, pauses or replays the event audio until onDestroy pauses
 * and unbinds it.
 */
package com.garveto.jinyong.activity.underworld;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IPlayerService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.BookCommentActivity2;
import com.garveto.jinyong.adapter.EventCommentAdapter;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.EventPlayerHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.NetworkHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.CommentsTo;
import com.garveto.jinyong.to.EventDetailTo;
import com.garveto.jinyong.utils.CommentSoftUtils;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 江湖详情页面
 */
public class UnderwordDetailsActivity extends BaseActivity {

    @ViewInject(R.id.underword_details_listview)
    //listview加载数据区
    private PullToRefreshExpandableListView underword_details_listview = null;
    String TAG = getClass().getSimpleName();
    @ViewInject(R.id.ll_comment)
    private LinearLayout ll_comment = null;
    @ViewInject(R.id.et_comment)
    private EditText event_details_et_comment = null;
    @ViewInject(R.id.tv_comment)
    private TextView tv_comment;//评论
    @ViewInject(R.id.btn_commit)
    private TextView btn_commit;//提交评论
    private EventPlayerHelper playerHelper = null;
    /**
     * Set only by the event response in getRequestCallBack; the like click handler and the like
     * callbacks read and update its has_liked state.
     */
    private EventDetailTo eventDetailTo;//事件详情信息类
    /**
     * Backs the adapter, which keeps this same list, so callbacks change it in place
     * (clear/addAll) and then notify the adapter instead of replacing the reference.
     */
    private List<CommentsTo> comments;//评论信息列表
    /**
     * -1 means neither the intent nor the saved state gave an id; getData then sends no request.
     */
    private int eventId;
    private EventCommentAdapter adapter;
    private View headView1;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so play and
     * onDestroy only reach the player once the binding is live.
     */
    private IPlayerService service;//音频服务代理
    @ViewInject(R.id.tv_zan)
    private TextView tv_zan;
    /**
     * Play button inside the header; its selected state stands for "audio playing", toggled in
     * play and read in onDestroy to decide whether to pause.
     */
    private ImageView mIv_play;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_underword_details;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_underword_details), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindServices();
        getData();
    }

    /**
     * Binds with BIND_AUTO_CREATE to get the IPlayerService proxy and also starts the service, so
     * under Android's rules it keeps running after onDestroy unbinds.
     */
    private void bindServices() {
        Log.e(TAG, "绑定服务");
        Intent i = new Intent(this, PlayerService.class);
        bindService(i, conn, BIND_AUTO_CREATE);
        startService(i);
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.e(TAG, "服务连接成功=====");
            // Converts the raw binder into the AIDL proxy that play and onDestroy call.
            service = IPlayerService.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "取消服务连接=====");
            service = null;
        }
    };

    /**
     * Reads eventId, which initialize fills from the intent; the response goes to
     * getRequestCallBack, which builds the list and header.
     */
    public void getData() {
        if (eventId != -1) {
            HttpHelper.event(String.valueOf(eventId), getRequestCallBack());
        }
    }

    /**
     * True while a pull-up page is loading: getEventCommentCallback then appends instead of
     * replacing, and an empty page shows "no more comments".
     */
    boolean flag;//上拉刷新标志

    @Override
    protected void onResume() {
        super.onResume();
        // Reset so the first-page response replaces the list; without it a resume after a pull-up
        // would append the first page again.
        flag = false;
        HttpHelper.getEventComment(eventId, getEventCommentCallback());//请求评论信息,初始化第一页
        // Pulling stays off until a non-empty comment page arrives and getEventCommentCallback
        // switches the mode to BOTH.
        underword_details_listview.setMode(PullToRefreshBase.Mode.DISABLED);//设置以加载界面,不允许刷新
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pause only when the button shows playing, so a stopped player is not touched; onDestroy
        // reads mIv_play, which initialize sets.
        if (mIv_play.isSelected()) {
            try {
                service.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // conn is nulled after unbinding, so this check keeps a second pass from calling
        // unbindService again.
        if (null != conn) {
            unbindService(conn);
            conn = null;
        }

    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Looks for the id in three places in turn: the "eventId" int extra, then the eventId of a
        // serialized Event under "event", then the saved instance state, each used only while the
        // id is still -1.
        eventId = intent.getIntExtra("eventId", -1);
        // The favourites list sends the stored event itself, under "event".
        if (eventId == -1 && intent.getSerializableExtra("event") != null) {
            eventId = ((com.garveto.jinyong.dao.Event) intent.getSerializableExtra("event")).eventId;
        }
        Log.e("==========", eventId + "");
        if (eventId == -1 && savedInstanceState != null) {
            eventId = savedInstanceState.getInt("eventId");
        }
        btn_commit.setOnClickListener(getOnClickListner());

        // Inflated without a parent; it is added to the list only once the event response arrives,
        // and the play button is looked up here so onDestroy can read it.
        headView1 = LayoutInflater.from(this).inflate(R.layout.event_detials_header1, null);//初始化头布局1
        mIv_play = (ImageView) headView1.findViewById(R.id.iv_play);
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentSoftUtils.showCommentView(UnderwordDetailsActivity.this, ll_comment, event_details_et_comment);
            }
        });
        //评论列表显示评论
        comments = new ArrayList<CommentsTo>();

        underword_details_listview.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change closes the comment input box; passing null leaves its
                // text in place.
                CommentSoftUtils.hideCommentView(UnderwordDetailsActivity.this, ll_comment, null);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Group taps open a comment's thread and child taps open a reply, both in
        // BookCommentActivity2.
        underword_details_listview.getRefreshableView().setOnGroupClickListener(new MyOnGroupClickListener());
        underword_details_listview.getRefreshableView().setOnChildClickListener(new MyOnChildClickListener());
    }

    /**
     * Each call builds a new listener, shared in use by the like view (tv_zan) and the submit
     * button; it switches on the id of the clicked view.
     */
    private View.OnClickListener getOnClickListner() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_zan:
                        if (!"".equals(eventDetailTo)) {
                            boolean isHas_liked = eventDetailTo.isHas_liked();

                            // Likes are sent only when checkLogin2 passes; the current has_liked
                            // value decides whether to remove or add the like.
                            if (MyApplication.checkLogin2(UnderwordDetailsActivity.this)) {

                                if (isHas_liked) {
                                    HttpHelper.delEventlike2(eventDetailTo.getId(), getdelEventCallBack());//取消点赞
                                } else {
                                    HttpHelper.addEventlike2(eventDetailTo.getId(), getaddEventCallBack());//添加点赞
                                }

                            }
                        }
                        break;
                    case R.id.btn_commit:
                        String comment = event_details_et_comment.getText().toString();
                        reportEventComment(comment);
                        break;
                }

            }
        };
        return listener;
    }

    /*
    * 添加点赞回调
    * */
    private HttpHelper.Callback getaddEventCallBack() {
        HttpHelper.Callback callback = new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // The state and icon change only after the server confirms; a failure leaves both
                // as they were.
                eventDetailTo.setHas_liked(true);
                tv_zan.setBackgroundResource(R.drawable.ic_y_zan_c);
            }

            @Override
            public void onFailure(int statusCode, String result) {

            }
        };
        return callback;
    }

    /*
    * 取消点赞回调
    * */
    private HttpHelper.Callback getdelEventCallBack() {
        HttpHelper.Callback callback = new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // Mirror of the add callback: clears has_liked and restores the plain icon only on
                // success.
                eventDetailTo.setHas_liked(false);
                tv_zan.setBackgroundResource(R.drawable.ic_y_zan);
            }

            @Override
            public void onFailure(int statusCode, String result) {

            }
        };
        return callback;
    }

    private void reportEventComment(String comment) {
        // Only an exactly empty string is refused; text of only spaces is still posted.
        if ("".equals(comment)) {
            Toast.makeText(this, R.string.dialog_message_talk_space, Toast.LENGTH_SHORT).show();
        } else {
            // Posting needs a logged-in user; when checkLogin2 fails nothing is sent.
            if(MyApplication.checkLogin2(this)) {
                try {

                    // The input box is hidden before the request is sent; its text is cleared only on
                    // success, so a failed post keeps it.
                    CommentSoftUtils.hideCommentView(UnderwordDetailsActivity.this, ll_comment, null);

                HttpHelper.addEventComment(eventId, comment, getReportRequestCallBack());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private HttpHelper.Callback getReportRequestCallBack() {
        HttpHelper.Callback callBack = new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {

                Log.e("TAG", "report === comment === onSuccess == " + result);
                CommentSoftUtils.hideCommentView(UnderwordDetailsActivity.this, ll_comment, event_details_et_comment);
                Toast.makeText(UnderwordDetailsActivity.this, R.string.label_comment_success, Toast.LENGTH_SHORT).show();
                // After a successful post the whole comment list is fetched again so the new
                // comment appears; this callback replaces the list rather than paging.
                HttpHelper.getEventComment(eventId, getEventCommentCallback2());
            }

            @Override
            public void onFailure(int statusCode, String result) {
                Log.e("TAG", "statusCode == " + statusCode);
                Log.e("TAG", "report === comment === onFailure == " + result);
                Toast.makeText(UnderwordDetailsActivity.this, R.string.net_go_out, Toast.LENGTH_SHORT).show();
            }
        };
        return callBack;
    }

    /*
    *评论列表回调2
    * */
    private HttpHelper.Callback getEventCommentCallback2() {
        HttpHelper.Callback callBack = new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                Log.e("log",""+result);
                // The empty list created here is replaced at once by the parsed comments.
                List<CommentsTo> newComments = new ArrayList<CommentsTo>();
                EventDetailTo eventDetailTo1 = new GsonUtil().parseJson(result, EventDetailTo.class);
                newComments = eventDetailTo1.getComments();//请求评论列表

                // Clears and refills the adapter's own list rather than assigning a new one, so
                // the adapter sees the change; it relies on adapter already being set by the event
                // response.
                comments.clear();
                comments.addAll(newComments);
                // Each comment is a group, so expanding every index shows all replies; e.g. three
                // comments expand groups 0, 1 and 2.
                for (int i = 0; i < comments.size(); i++) {
                    underword_details_listview.getRefreshableView().expandGroup(i);
                }
                adapter.notifyDataSetChanged();
                underword_details_listview.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                underword_details_listview.onRefreshComplete();
            }
        };
        return callBack;
    }

    /*
    * 请求评论列表
    * */
    private HttpHelper.Callback getEventCommentCallback() {
        HttpHelper.Callback callBack = new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                EventDetailTo eventDetailTo1 = new GsonUtil().parseJson(result, EventDetailTo.class);
                List<CommentsTo> newComments = eventDetailTo1.getComments();//请求评论列表

                // An empty page changes nothing in the list; it only shows a toast when it answers
                // a pull-up.
                if (newComments.size() != 0) {
                    if (!flag) {//不是上拉刷新,表明是初始化界面,直接添加新的评论
                        // First page (flag false): the old list is dropped so a repeated resume
                        // does not duplicate comments.
                        comments.clear();//每次刷新界面都清空评论界面
                        comments.addAll(newComments);
                    } else {
                        //上拉刷新,要在原有评论的基础上增加新的评论,
                        comments.addAll(newComments);
                    }
                    // Expands every group, not just the new ones, so after an append each
                    // comment's replies stay open.
                    for (int i = 0; i < comments.size(); i++) {
                        underword_details_listview.getRefreshableView().expandGroup(i);
                    }
                    //请求到评论设置允许上下拉刷新
                    underword_details_listview.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    if (flag) {//服务器返回空评论
                        Toast.makeText(UnderwordDetailsActivity.this, "没有更多评论", Toast.LENGTH_SHORT).show();
                    }

                }
                // This response can arrive before the event response has created the adapter; the
                // list is still filled and the adapter picks it up when it is built.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Ends the pull animation on every path, including an empty page.
                underword_details_listview.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                underword_details_listview.onRefreshComplete();
            }
        };
        return callBack;
    }

    /**
     * Handles the event detail response; the whole build runs inside one try so a parse or null
     * failure only prints the stack trace.
     */
    private HttpHelper.Callback getRequestCallBack() {
        HttpHelper.Callback callBack = new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {

                try {
                    eventDetailTo = new GsonUtil().parseJson(result, EventDetailTo.class);
                    if (eventDetailTo.getComments().size() > 0) {
                        // Appends to whatever the comment request may already have put into the
                        // list.
                        comments.addAll(eventDetailTo.getComments());
                    }

                    // The adapter also gets the comment EditText, which it can use for reply
                    // input.
                    adapter = new EventCommentAdapter(UnderwordDetailsActivity.this, comments, event_details_et_comment);
                    underword_details_listview.getRefreshableView().setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // The refresh listener is set only once the event has loaded, so pulls cannot
                    // page before there is an adapter.
                    setRefleshOnListener();

                    initHeadView1(headView1
                            , eventDetailTo.getCover()
                            , eventDetailTo.getAudio_file()
                            , eventDetailTo.getDetail()
                            , eventDetailTo.getTitle()
                            , eventDetailTo.getSubtitle()
                            , eventDetailTo.getEvent_time()
                            , eventDetailTo.getCreator());

                    // Added after setAdapter, so the header appears above the first comment group.
                    underword_details_listview.getRefreshableView().addHeaderView(headView1);

                    //去掉列表默认的展开按钮图标
                    underword_details_listview.getRefreshableView().setGroupIndicator(null);

                    for (int i = 0; i < comments.size(); i++) {
                        underword_details_listview.getRefreshableView().expandGroup(i);
                    }
                    // Picks the like icon from the has_liked state in the response: ic_y_zan_c for
                    // liked, ic_y_zan otherwise.
                    if (eventDetailTo.isHas_liked()) {
                        tv_zan.setBackgroundResource(R.drawable.ic_y_zan_c);
                    } else {
                        tv_zan.setBackgroundResource(R.drawable.ic_y_zan);
                    }
                    // The like click is wired only here, after eventDetailTo exists, because the
                    // handler reads it.
                    tv_zan.setOnClickListener(getOnClickListner());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String result) {
            }
        };
        return callBack;
    }

    private void setRefleshOnListener() {
        underword_details_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            // Pull-down fetches nothing: it resets the paging state and ends the animation after
            // 500 ms.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                flesh = 0;
                flag = false;//取消上拉刷新
                underword_details_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        underword_details_listview.onRefreshComplete();//调用刷新完成结束刷新
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                flag = true;//上拉刷新
                flesh = 1;
                if (comments.size() > 0) {
                    HttpHelper.getEventCommentByT(eventId, comments.get(comments.size() - 1).getCreated_at(), getEventCommentCallback());
                } else {
                    underword_details_listview.onRefreshComplete();
                }
            }
        });
    }


    private int flesh;

    /**
     * Opens the comment thread screen; replayId is -1 when a whole comment, not a reply, was
     * tapped.
     */
    private void startActivity(int commentId, int replayId, String nickName) {

        Intent intent = new Intent(this, BookCommentActivity2.class);
        intent.putExtra("commentId", commentId);
        intent.putExtra("replayId", replayId);
        intent.putExtra("nickName", nickName);
        startActivity(intent);
    }

    /**
     * Opens the tapped comment's thread with the comment author's nickname.
     */
    private class MyOnGroupClickListener implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            int commentId = comments.get(groupPosition).getId();
            String nickName = comments.get(groupPosition).getAccount().getNickname();
            startActivity(commentId, -1, nickName);
            // Returning true consumes the tap, so the group does not collapse its replies.
            return true;
        }
    }

    private class MyOnChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            int commentId = comments.get(groupPosition).getId();
            // Looks up the reply by child position within the tapped comment's replies; e.g. group
            // 1, child 0 sends comment 1's id with its first reply's id.
            int replayId = comments.get(groupPosition).getReplies().get(childPosition).getId();
            String nickName = comments.get(groupPosition).getReplies().get(childPosition).getAccount().getNickname();
            startActivity(commentId, replayId, nickName);
            return true;
        }
    }


    /**
     * The view's selected state is the toggle: selected pauses; otherwise the player resumes or
     * starts, then the view is marked selected.
     */
    public void play(View v, String audioFile) {
        try {
            if (v.isSelected()) {
                service.pause();
                v.setSelected(false);
            } else {
                // PlayerService.eventUrl holds the URL played last; if it matches this event's
                // audio the player replays it instead of loading the file anew.
                String eventUrl = PlayerService.eventUrl;//返回上一次播放的URL
                if (audioFile.equals(eventUrl)) {
                    service.replay();
                } else {
                    service.playEvent(audioFile);
                }
                v.setSelected(true);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }


    /**
     * Fills the header from the event fields and binds the play button to this event's audio URL.
     */
    private void initHeadView1(View headView1, String coverurl
            , final String autofileurl
            , String detail
            , String title
            , String subtitle
            , String time
            , String creator) {

        ImageView event_cover_image = (ImageView) headView1.findViewById(R.id.event_cover_image);
        TextView event_title = (TextView) headView1.findViewById(R.id.tv_title);
        event_title.setText(title);
        TextView event_sub_title = (TextView) headView1.findViewById(R.id.tv_sub_title);
        event_sub_title.setText(subtitle);
        TextView event_time_and_creator = (TextView) headView1.findViewById(R.id.tv_time_and_creator);
        // Time and creator share one line, joined by a single space.
        event_time_and_creator.setText(time + " " + creator);

        ImageLoaderUtils.display(this, event_cover_image, coverurl);//封面图片

        TextView tv_detail = (TextView) headView1.findViewById(R.id.tv_detail);
        tv_detail.setText(detail);

        mIv_play.setOnClickListener(getIvPlayLisener(autofileurl));
    }

    /**
     * The URL is captured final so the confirm dialog's callback can pass it to play later.
     */
    private View.OnClickListener getIvPlayLisener(final String autofileurl) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // When NetworkHelper reports status 0 and isOnlinePlay is on, playback waits for a
                // confirmation dialog; otherwise it starts at once.
                if (NetworkHelper.getInstance(UnderwordDetailsActivity.this).getStatus() == 0 && MyApplication.isOnlinePlay) {
                    DialogHelper.showAsk(UnderwordDetailsActivity.this, R.string.label_online_play, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Only the positive button starts playback; any other choice leaves
                            // the button and player unchanged.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                play(v, autofileurl);
                            }
                        }
                    });
                } else {
                    play(v, autofileurl);
                }
            }
        };
        return listener;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
}
