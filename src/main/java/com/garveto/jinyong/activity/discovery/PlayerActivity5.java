/*
 * Plays a live audio programme by binding to PlayerService through the IPlayerService interface,
 * asking it to play live or the second section depending on the launch "action" extra, and
 * mirroring its state into the seek bar, section title, spinning cover and play checkbox. Data
 * comes back through four broadcast actions: a LiveTo schedule that triggers refresh(), a request
 * to rebuild the danmaku view, a toast-or-finish message and a plain finish. A WebSocket client
 * turns each incoming text frame into a scrolling danmaku and sends typed barrage. After
 * refresh(), a one-second Timer posts to the main-thread Handler, which advances progress and
 * enforces a sleep countdown held in static fields shared by every instance.
 */
package com.garveto.jinyong.activity.discovery;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IPlayerService;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.MoreActivity;
import com.garveto.jinyong.activity.listenlibrary.TimerActivity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.NetworkHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.to.LiveSchedulesTo;
import com.garveto.jinyong.to.LiveTo;
import com.garveto.jinyong.utils.CommentSoftUtils;
import com.garveto.jinyong.view.CircleView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SimpleTextCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.AcFunDanmakuParser;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;

public class PlayerActivity5 extends BaseActivity  {
    /**
     * SharedPreferences file caching the book title, cover, bundle title and current section
     * title, so refresh() and the menu can fall back to them when no LiveTo has arrived yet.
     */
    private static final String LIVEBOOKMESS = "live_book_mess";
    private static String TAG = PlayerActivity5.class.getSimpleName();
    @ViewInject(R.id.cv_book_icon)
    private CircleView cv_book_icon;
    @ViewInject(R.id.book_danmu)
    private IDanmakuView book_danmu;//弹幕载体
    private DanmakuContext mContext;//弹幕配置
    private BaseDanmakuParser mParser;//弹幕解析
    private IPlayerService service;
    @ViewInject(R.id.tv_play_title)
    private TextView tv_play_title;
    @ViewInject(R.id.tv_play_list)
    private TextView tv_play_list;
    @ViewInject(R.id.tv_play_timing)
    private TextView tv_play_timing;
    @ViewInject(R.id.btn_play)
    private CheckBox btn_play;
    @ViewInject(R.id.player_progress)
    private SeekBar player_progress;
    @ViewInject(R.id.player_offset)
    private TextView player_offset;
    @ViewInject(R.id.player_length)
    private TextView player_length;
    @ViewInject(R.id.tv_play_tap)
    private TextView tv_play_tap;
    @ViewInject(R.id.iv_play_prev)
    private ImageView iv_play_prev;
    @ViewInject(R.id.iv_play_next)
    private ImageView iv_play_next;
    @ViewInject(R.id.tv_danmu)
    private TextView tv_danmu;
    @ViewInject(R.id.et_comment)
    private EditText et_comment;
    @ViewInject(R.id.ll_comment)
    private LinearLayout ll_comment;

    /**
     * Per-instance progress timer: created in refresh() to post ProgressTask every second and
     * cancelled in onPause and onDestroy.
     */
    private Timer timer = null;

    /**
     * Sleep countdown timer, static like mCheckedId and mTimerNumber, so a countdown started on
     * one instance keeps running and is seen by the next one.
     */
    public static Timer timers;
    private List<LiveSchedulesTo> mLiveSections;//服务器返回的章节列表
    /**
     * Sleep choice returned by TimerActivity: 0 means no countdown, 100 derives the countdown from
     * the programme's remaining duration, and any other value is taken as minutes.
     */
    public static int mCheckedId;
    /**
     * Seconds left on the sleep countdown; decremented on the Timer thread by setTimers() and read
     * on the main thread by the Handler.
     */
    public static int mTimerNumber;
    private MyReceiver myReceiver;
    private MyDanmaReceiver myDanmaReceiver;
    private MyFinishReceiver myToastReceiver;
    private MyDestoryReceiver myDestoryReceiver;
    /**
     * Shown while the service starts live playback; only refresh() dismisses it.
     */
    private ProgressDialog dialog = null;
    private boolean isLoadSections = true;
    private List<LiveSchedulesTo> sections2;
    private BookDetialTo mDetials2;
    private WebsocketHelper mWebSocketWorker;
    /**
     * Index into the schedule list, read from the service on each refresh().
     */
    private int mCurrentLivePosition;
    private boolean sectionIdChanged = false;
    private String mAction;
    private int bookId;
    private int sectionId;
    private LiveTo mLive_dao;
    private String book_icon;
    private String book_title;
    private int position;
    private int offset;
    private int bookTotalSize;
    private LiveTo mLiveDaos;
    private SharedPreferences mSp;
    private SharedPreferences.Editor mEditor;
    private String mSectionTitle;
    /**
     * Book id from the last LiveTo broadcast, handed to MoreActivity; it stays 0 until a broadcast
     * arrives.
     */
    private int mBookId;
    private int mLastOffset;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_player5;
    }




    @Override
    public void setTitleBar() {
        showBackButton(2);
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        //创建对话框
        dialog = new ProgressDialog(this, 5);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(getString(R.string.dialog_loading));
        mLiveSections = new ArrayList<>();
        // Live playback has no list, prev/next or seeking, so these start hidden or disabled;
        // refresh() disables prev/next again each time.
        tv_play_list.setVisibility(View.GONE);
        tv_play_tap.setVisibility(View.GONE);
        iv_play_prev.setEnabled(false);
        iv_play_next.setEnabled(false);
        player_progress.setEnabled(false);
        mSp = getSharedPreferences(LIVEBOOKMESS, Context.MODE_PRIVATE);
        mEditor = mSp.edit();
        Intent i = getIntent();
        mAction = i.getStringExtra("action");
        // A new live launch drops a pending whole-programme countdown, because its seconds were
        // measured against the position it was set at; minute-based countdowns are left running.
        if ("live".equals(mAction)) {
            if (mCheckedId == 100 && mTimerNumber > 0) {
                mCheckedId = 0;
                mTimerNumber = 0;
                if (timers != null) {
                    Log.e(TAG, "取消定时器");
                    timers.cancel();
                    timers = null;
                }

            }

        } else if ("right".equals(mAction)) {
        }
        // The socket opens here whatever DANMU_SHOW says; only the toggle and onPause close it.
        bindServices();
        registBrodacast();
        sections2 = new ArrayList<>();
        getNetSocket2(); //链接弹幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Registers the four receivers this screen reacts to; onDestroy unregisters each one and nulls
     * its field.
     */
    private void registBrodacast() {

        myReceiver = new MyReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.garveto.jinyong.REFRESH_LIVE1");
        registerReceiver(myReceiver, intentFilter);
        myDanmaReceiver = new MyDanmaReceiver();
        IntentFilter intentFilter2=new IntentFilter();
        intentFilter2.addAction("com.garveto.jinyong.ADD_DANMA1");
        registerReceiver(myDanmaReceiver,intentFilter2);
        myToastReceiver = new MyFinishReceiver();
        IntentFilter intentFilter3=new IntentFilter();
        intentFilter3.addAction("com.garveto.jinyong.TOAST1");
        registerReceiver(myToastReceiver, intentFilter3);
        myDestoryReceiver = new MyDestoryReceiver();
        IntentFilter intentFilter4=new IntentFilter();
        intentFilter4.addAction("com.garveto.jinyong.DESTORY");
        registerReceiver(myDestoryReceiver, intentFilter4);
    }

    /**
     * Binding gives the AIDL handle; also starting the service keeps it alive after onDestroy
     * unbinds.
     */
    private void bindServices() {
        Log.e(TAG, "绑定服务");
        Intent intent = new Intent(this, PlayerService.class);

        bindService(intent, conn, BIND_AUTO_CREATE);
        startService(intent);
    }

    /**
     * Runs the launch action once the binder arrives; for "live" the progress dialog stays up
     * until a later refresh() dismisses it, which in practice follows the first REFRESH_LIVE1
     * broadcast.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            service = (IPlayerService.Stub.asInterface(iBinder));
            try {
                if (service != null) {
                    if ("live".equals(mAction)) {
                        dialog.show();
                        service.playLive();
                    } else if ("right".equals(mAction)) {
                        service.playSecondSection();

                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later calls check for null, so losing the service just stops state updates.
            service = null;

        }
    };

    /**
     * Builds the danmaku configuration. It is only called from MyDanmaReceiver, so until that
     * broadcast arrives mContext is null and addDanmaku drops every socket message.
     */
    private void initDanMu() {
        mContext = DanmakuContext.create();
        //设置弹幕最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // Caps right-to-left scrolling comments, the type addDanmaku creates, at 8 rows.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 8);
        //设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        // This map lists only left-to-right scrolling, so it is the only type given an overlap
        // setting.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_LR, true);
        // Stroke outline of width 3, no merging of identical texts, scrolling 1.5 times the
        // default speed, text scaled by 1.2.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.5f).setScaleTextSize(1.2f)
                .setCacheStuffer(new SimpleTextCacheStuffer(), mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
    }

    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {

        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
        }
    };

    /**
     * Prepares the view with an empty JSON array, so it starts with no stored comments and only
     * shows live ones added later; the callback starts drawing once preparation ends.
     */
    private void getDanMuData() {
        mParser = createParser(new JSONArray(), offset);
        book_danmu.showFPS(false);
        book_danmu.enableDanmakuDrawingCache(true);
        book_danmu.prepare(mParser, mContext);
        book_danmu.setCallback(getDanMuCallback());

    }

    @NonNull
    private DrawHandler.Callback getDanMuCallback() {
        return new DrawHandler.Callback() {
            @Override
            public void prepared() {
                PlayerActivity5.this.book_danmu.start();
                // Starts the view even when danmaku are switched off and then hides it, so the
                // saved preference holds across every rebuild.
                if(!SPUtils.getInstance(PlayerActivity5.this).getBoolean("DANMU_SHOW", true)){
                    PlayerActivity5.this.book_danmu.hide();
                }
            }

            @Override
            public void updateTimer(DanmakuTimer danmakuTimer) {

            }

            @Override
            public void danmakuShown(BaseDanmaku baseDanmaku) {

            }

            @Override
            public void drawingFinished() {
            }
        };
    }


    /**
     * Only request 1 (TimerActivity) is handled; the result of MoreActivity (request 2) is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No socket here: onResume, which runs next, reopens it under the same conditions.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // The checkedId extra is read straight from data, which RESULT_OK here assumes
                    // is present.
                    mCheckedId = data.getIntExtra("checkedId", 0);
                    // Cancels the old countdown first so only one Timer thread decrements
                    // mTimerNumber.
                    if (timers != null) {
                        timers.cancel();
                        timers = null;
                    }
                    if (mCheckedId == 100) {
                        try {
                            if (service != null) {
                                // Whole-programme mode converts the remaining milliseconds to
                                // seconds, e.g. duration 3,600,000 and position 600,000 give 3000;
                                // if the service is not bound, mTimerNumber keeps its old value.
                                mTimerNumber = (service.getDuration() - service.getSeekPosition()) / 1000;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Minutes to seconds, e.g. a choice of 30 gives 1800.
                        mTimerNumber = mCheckedId * 60;
                    }
                    setTimers();

                    break;
                }
            }
        }
    }

    /**
     * Starts the countdown only when a choice is set. The first tick runs at once, so 1800 becomes
     * 1799 immediately; the task only counts, and the Handler does the pausing when the count
     * reaches zero.
     */
    private void setTimers() {
        if (mCheckedId != 0) {
            timers = new Timer();
            timers.schedule(new TimerTask() {
                @Override
                public void run() {
                    // When the count reaches zero the task cancels its own Timer and clears the
                    // static field.
                    if (mTimerNumber <= 0) {
                        timers.cancel();
                        timers = null;
                    } else mTimerNumber--;

                }
            }, 0, 1000);
        }
    }


    /**
     * 将数据交给解析器，生成弹幕集合
     *
     * @param result 服务器返回的弹幕数据
     * @param offset 全书弹幕位移
     * @return 弹幕解析器
     */
    private BaseDanmakuParser createParser(JSONArray result, long offset) {
        // A null array gives a parser with no comments; otherwise the AcFun loader reads the
        // array. A load error is only printed, and parsing goes on with whatever data source the
        // loader holds.
        BaseDanmakuParser parser ;
        if (result == null) {
            parser = new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        } else {
            ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);
            try {
                loader.load(result);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            }
            parser = new AcFunDanmakuParser();
            IDataSource<?> dataSource = loader.getDataSource();
            // Sets the parser's time offset before load() so parsed comments use it.
            parser.setNowOffset(offset);
            parser.load(dataSource);
        }
        return parser;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitleText(book_title, 0);
        // mLiveSections is set in initialize, so in practice this depends on whether the service
        // is bound yet; on the first resume it is not, and refresh() waits for a broadcast.
        if (service != null && mLiveSections != null) {
            refresh();
        }
        // onPause closed the socket: it opens again while danmaku are on and the programme plays.
        if (SPUtils.getInstance(this).getBoolean("DANMU_SHOW", true) && btn_play.isChecked()
                && mWebSocketWorker != null && mWebSocketWorker.getReadyState() != WebSocket.READYSTATE.OPEN) {
            getNetSocket2();
        }
    }

    //Android中的webSocket协议
    public class WebsocketHelper extends WebSocketClient {

        private Handler handler;

        public WebsocketHelper(URI serverUri, Draft draft, Handler handler) {
            super(serverUri, draft);
            this.handler = handler;
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            Log.e("TAG", "已经连接到服务器【" + getURI() + "】");

        }

        @Override
        public void onMessage(String result) {
            Log.e("wlf", "获取到服务器信息【" + result + "】");
            // Each text frame becomes one live scrolling danmaku.
            addDanmaku(true, result);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Log.e("TAG", "断开服务器连接【" + getURI() + "，状态码： " + code + "，断开原因：" + reason + "】");

        }

        @Override
        public void onError(Exception ex) {
            Log.e("TAG", "连接发生了异常【异常原因：" + ex + "】");
        }


    }

    /**
     * Keeps the play checkbox in step with the service whenever this observer is notified.
     */
    @Override
    public void update(Observable observable, Object data) {
        try {
            if (service != null) {
                btn_play.setChecked(service.isPlaying());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens MoreActivity with the book's title, cover and bundle title, taken from the last LiveTo
     * or else from the cached preferences.
     */
    public View.OnClickListener getMenuClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                MoreActivity moreActivity = new MoreActivity(PlayerActivity5.this);
                Intent intent = new Intent(PlayerActivity5.this, moreActivity.getClass());
                intent.putExtra("tag", 2);
                intent.putExtra("massage", mLive_dao != null ? mLive_dao.getBook().getTitle() : mSp.getString("book_title", ""));
                intent.putExtra("imagePath", mLive_dao != null ? mLive_dao.getBook().getCover() : mSp.getString("book_icon", ""));
                intent.putExtra("bookId", mBookId);
                // Sends the id of the second schedule entry when there is one, else 0.
                if (mLiveSections.size() > 1) {
                    intent.putExtra("sectionId", mLiveSections.get(1).getSection().getId());
                } else {
                    intent.putExtra("sectionId", 0);

                }
                intent.putExtra("bookTitle", mLive_dao != null ? mLive_dao.getBook().getBundle_title() : mSp.getString("book_bundle_title", ""));

                startActivityForResult(intent, 2);
            }
        };
    }

    @OnClick({2131624221, 2131624230, 2131624222, 2131624220, 2131624219, 2131624215, 2131624216, 2131624552, 2131624217})
    public void onClickListener(View v) {
        // Every click is ignored until the danmaku view has been prepared, which needs an
        // ADD_DANMA1 broadcast first.
        if (book_danmu != null && book_danmu.isPrepared())
            switch (v.getId()) {
                case R.id.tv_danmu: {
                    // The preference is the source of truth: switching off hides the view and
                    // closes the socket, switching on opens a new socket and shows the view; the
                    // label is then reread from the preference.
                    if(SPUtils.getInstance(this).getBoolean("DANMU_SHOW", true)){
                        SPUtils.getInstance(this).update("DANMU_SHOW", false);
                        book_danmu.hide();
                        if (mWebSocketWorker != null) {
                            mWebSocketWorker.close();
                        }

                    } else {
                        SPUtils.getInstance(this).update("DANMU_SHOW", true);
                        getNetSocket2();
                        book_danmu.isShown();
                        book_danmu.show();
                    }
                    tv_danmu.setText(isShowDanmu());
                    break;
                }
                case R.id.book_danmu: {//EditText失去焦点
                    CommentSoftUtils.hideCommentView(this, ll_comment, null);
                    break;
                }
                case R.id.tv_play_list:
                    break;
                case R.id.tv_play_tap:
                    break;
                case R.id.iv_play_prev:
                    break;
                case R.id.iv_play_next:
                    break;
                case R.id.tv_play_dan://弹出发送弹幕编辑框
                    et_comment.setHint(R.string.send_barrage);
                    // A status of -1 is treated as offline, so a toast is shown in place of the
                    // input.
                    if (NetworkHelper.getInstance(this).getStatus() != -1) {
                        CommentSoftUtils.showCommentView(this, ll_comment, et_comment);
                    } else {
                        Toast.makeText(this, R.string.net_toast, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.tv_play_time:
                    // The choice comes back through onActivityResult with request code 1.
                    Intent intent = new Intent(this, TimerActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.btn_play: {//播放or停止
                    btn_play_state();
                    break;
                }
                case R.id.btn_commit: {//发弹幕
                    String barrage = et_comment.getText().toString();
                    reportBookBarrage(barrage);
                    break;

                }
            }
    }

    /**
     * Empty text gets a toast. The sent text is not drawn here; it only appears if the server
     * sends it back as a message. If send throws, the toast shows and the input stays open,
     * because hiding it comes after the send.
     */
    private void reportBookBarrage(String barrage) {
        if ("".equals(barrage)) {
            Toast.makeText(this, R.string.dialog_message_talk_space, Toast.LENGTH_SHORT).show();
        } else {
            try {
                if (mWebSocketWorker != null) {
                    mWebSocketWorker.send(barrage);
                }
                CommentSoftUtils.hideCommentView(this, ll_comment, et_comment);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.net_toast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void addDanmaku(boolean islive, String barrage) {
        // Frames that arrive before initDanMu and getDanMuData have run are dropped.
        if (mContext == null || mParser == null) {
            return;
        }

        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku != null&& book_danmu!=null) {
            danmaku.text = barrage;
            danmaku.padding = 5;
            danmaku.priority = 0;  // 可能会被过滤器过滤而不显示
            danmaku.isLive = islive;
            // Scheduled 1200 ms after the view's current time so it enters shortly after arrival.
            danmaku.time = book_danmu.getCurrentTime() + 1200;
            // Scales with screen density, e.g. density 2.0 gives 25 * 1.4 = 35 and density 3.0
            // gives 60.
            danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
            danmaku.textColor = Color.WHITE;
            danmaku.textShadowColor = Color.BLACK;
            danmaku.borderColor = Color.TRANSPARENT;
            book_danmu.addDanmaku(danmaku);
        }
    }


    /**
     * Toggles on the service's current state and not on the checkbox, because the click has
     * already flipped the checkbox.
     */
    private void btn_play_state() {
        try {
            if (service.isPlaying()) {
                btn_play.setChecked(false);
                cv_book_icon.stop();
                book_danmu.pause();
                if (mWebSocketWorker != null) {
                    mWebSocketWorker.close();
                }
                // Pausing stops only a whole-programme countdown; a minute-based one keeps
                // counting while paused.
                if (timers != null) {
                    if (mCheckedId != 100) {
                    } else {
                        timers.cancel();
                        timers = null;
                    }
                }
                service.pause();
            } else {
                btn_play.setChecked(true);
                cv_book_icon.start();
                book_danmu.resume();
                getNetSocket2(); //链接弹幕
                if (mCheckedId != 100) {
                } else {
                    // One extra second makes up for setTimers' immediate first tick, e.g. 600,000
                    // minus 540,000 ms gives 61, which becomes 60 at once.
                    mTimerNumber = (service.getDuration() - service.getSeekPosition()) / 1000 + 1;
                    setTimers();
                }
                // Resuming always asks for the live stream, whatever action opened the screen.
                service.playLive();
            }
        } catch (
                RemoteException e)

        {
            e.printStackTrace();
        }
    }

    /**
     * Closes any previous client and builds a new one, since a closed client is not reopened here;
     * connect() returns at once and the handshake finishes on the client's thread. Failures, such
     * as a bad URI, are only printed.
     */
    private void getNetSocket2() {
        try {
            if (mWebSocketWorker != null) {
                mWebSocketWorker.close();
            }
            mWebSocketWorker = new WebsocketHelper(new URI(HttpHelper.LIVEURL), new Draft_17(), handler);
            mWebSocketWorker.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Progress is in milliseconds: with max 3,600,000 and progress 1,200,000 the labels
            // show 1200 s elapsed and "- " plus 2400 s remaining.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                player_offset.setText(StringHelper.formatTime(progress / 1000));
                player_length.setText(String.format("- %s", StringHelper.formatTime((seekBar.getMax() - progress) / 1000)));
            }
        };
    }


    /**
     * Stops progress ticks and the socket while hidden; the static sleep countdown keeps running,
     * and onResume reopens the socket and restarts ticks.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (book_danmu != null && book_danmu.isPrepared()) {
            book_danmu.pause();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (mWebSocketWorker != null) {

            mWebSocketWorker.close();
        }
        cv_book_icon.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (book_danmu != null) {
            book_danmu.release();
            book_danmu = null;
        }
        if (mWebSocketWorker != null) {
            mWebSocketWorker.close();
        }
        if (conn != null) {
            // The service was also started, so unbinding leaves it playing.
            unbindService(conn);
            conn = null;
        }
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        if (myDanmaReceiver != null) {
            unregisterReceiver(myDanmaReceiver);
            myDanmaReceiver = null;
        }
        if (myToastReceiver != null) {
            unregisterReceiver(myToastReceiver);
            myToastReceiver = null;
        }
        if (myDestoryReceiver != null) {
            unregisterReceiver(myDestoryReceiver);
            myDestoryReceiver = null;
        }
        // Drops queued ticks so none touches views after destruction.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Runs on the Timer thread and only posts message 1, so all view work happens on the Handler's
     * thread.
     */
    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created during construction on the main thread, so messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    if (service != null) {
                        // Progress only moves while playing.
                        if (service.isPlaying())
                            player_progress.setProgress(service.getSeekPosition());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }


                tv_play_timing.setVisibility(mTimerNumber > 0 ? View.VISIBLE : View.GONE);
                if (mTimerNumber > 0) {
                    tv_play_timing.setText(StringHelper.formatTime(mTimerNumber));
                } else {
                    // Countdown over with a choice set: the UI shows paused. Minute modes also
                    // pause the service and clear the choice, so this runs once. Whole-programme
                    // mode does not pause the service and keeps mCheckedId at 100, so every tick
                    // keeps the button unchecked and the danmaku paused.
                    if (mCheckedId != 0 && mTimerNumber <= 0) {
                        btn_play.setChecked(false);
                        cv_book_icon.stop();
                        if (book_danmu != null) {
                            book_danmu.pause();
                        }
                        if (mCheckedId != 100) {
                            mCheckedId = 0;
                            try {
                                if (service != null) {
                                    service.pause();
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            } else if (msg.what == 2) {
                // Message 2 shows a connect-to-network toast and closes the screen.
                Toast.makeText(PlayerActivity5.this, "请连接网络后重试", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /**
     * Rebuilds the danmaku view from scratch on each ADD_DANMA1 broadcast; when offline it is left
     * released and not prepared again.
     */
    private class MyDanmaReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (book_danmu != null) {
                book_danmu.release();
            }
            if (NetworkHelper.getInstance(PlayerActivity5.this).getStatus() != -1) {
                initDanMu();
                //重新准备弹幕数据
                if (book_danmu != null) {
                    book_danmu.release();
                    getDanMuData();
                }
            }

        }
    }

    /**
     * Takes the LiveTo from the broadcast, replaces the schedule list, and on live launches
     * rewrites the cached book fields before refreshing.
     */
    private class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mLiveSections == null){
                mLiveSections = new ArrayList<>();
            }
            mLive_dao = (LiveTo) intent.getSerializableExtra("live_dao");
            mLiveSections = mLive_dao.getSchedules();
            String book_title = mLive_dao.getBook().getTitle();
            String book_icon = mLive_dao.getBook().getCover();
            String book_bundle_title = mLive_dao.getBook().getBundle_title();
            mBookId = mLive_dao.getBook().getId();
            if("live".equals(mAction)){
                // clear() also drops section_title; refresh() right after writes it back when the
                // position is in range.
                mEditor.clear();
                mEditor.putString("book_icon",book_icon);
                mEditor.putString("book_title",book_title);
                mEditor.putString("book_bundle_title",book_bundle_title);
                mEditor.commit();
            }
            refresh();

        }
    }

    /**
     * Pulls duration, position, section and play state from the service and redraws everything,
     * then restarts the one-second progress timer and dismisses the loading dialog; nothing
     * happens while unbound.
     */
    private void refresh() {
        try {
            showMoreButton(getMenuClickListener());
            if (service != null) {
                player_progress.setMax(service.getDuration());
                player_progress.setProgress(service.getSeekPosition());
                player_progress.setOnSeekBarChangeListener(getOnSeekBarChangeListener());
                mCurrentLivePosition = service.getCurrentLivePosition();
                String sectionTitle;
                // Caches the current section title on live launches so later screens without a
                // LiveTo can still show it.
                if("live".equals(mAction)&& (mLiveSections.size()>mCurrentLivePosition))  {
                    mEditor.remove("section_title");
                    mEditor.putString("section_title",mLiveSections.get(mCurrentLivePosition).getSection().getTitle());
                    mEditor.commit();
                }
                if (mLive_dao == null || mCurrentLivePosition >= mLive_dao.getSchedules().size()) {
                    sectionTitle = mSp.getString("section_title","");
                } else {
                    sectionTitle = mLive_dao.getSchedules().get(mCurrentLivePosition).getSection().getTitle();
                }
                // The index is shown as a two-digit chapter number, e.g. position 3 gives 第03章
                // followed by the title.
                tv_play_title.setText(String.format("第%02d章 %s", mCurrentLivePosition, sectionTitle));
                if (service.isPlaying()) {
                    btn_play.setChecked(true);
                    cv_book_icon.start();
                    if (book_danmu != null) {
                        book_danmu.resume();
                    }
                } else {
                    btn_play.setChecked(false);
                    cv_book_icon.stop();
                    if (book_danmu != null) {
                        book_danmu.pause();
                    }

                }
                btn_play.setChecked(service.isPlaying());
                tv_danmu.setText(isShowDanmu());
                String book_title;
                if (mLive_dao == null) {
                    book_title = mSp.getString("book_title","");
                } else {
                    book_title = mLive_dao.getBook().getTitle();
                }
                setTitleText(book_title, 0);
                String book_icon ;
                if (mLive_dao == null) {
                    book_icon = mSp.getString("book_icon","");
                } else {
                    book_icon = mLive_dao.getBook().getCover();
                }
                Glide.with(this).load(book_icon)
                        .asBitmap()
                        .placeholder(R.drawable.icon)
                        .into(cv_book_icon);
                iv_play_next.setEnabled(false);
                iv_play_prev.setEnabled(false);
                // Whole-programme mode resyncs the countdown with the service on every refresh.
                if (mCheckedId == 100) {
                    mTimerNumber = (service.getDuration() - service.getSeekPosition()) / 1000;
                }
                // Cancels any earlier progress timer so repeated refreshes leave a single ticking
                // task.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new ProgressTask(), 0, 1000);
                dialog.dismiss();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private String isShowDanmu() {
        boolean isShowDanmu = SPUtils.getInstance(this).getBoolean("DANMU_SHOW", true);
        return isShowDanmu ? getResources().getString(R.string.close_dan) : getResources().getString(R.string.start_dan);
    }

    /**
     * Shows an optional message and closes the screen when the isFinish extra is true.
     */
    private class MyFinishReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message != null){
                Toast.makeText(PlayerActivity5.this, message, Toast.LENGTH_SHORT).show();
            }
            boolean isFinish = intent.getBooleanExtra("isFinish", false);
            if(isFinish){
                finish();
            }


        }
    }

    /**
     * Any DESTORY broadcast closes the screen; onDestroy then releases everything.
     */
    private class MyDestoryReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("TAG", "销毁当前页面");
            finish();
        }
    }
}
