/*
 * Runs a bound Android service that plays audiobook chapters, a live program schedule or a single
 * external URL through one MediaPlayer, and exposes its controls through the IPlayerService stub.
 * Commands arrive from three sources: binder calls, EventBus events from the notification, and the
 * broadcast receivers registered in onCreate. Each play path releases and recreates the
 * MediaPlayer and attaches the shared listeners. It then resolves a source (a decrypted download,
 * a section URL or the live URL) and passes it to mediaPlayerPlay, whose onPrepared callback
 * starts playback and seeks to the offset kept for the current mode. Shared state is the static
 * mPlayModle, currentPosition, mBookId and isPlay, plus the synchronized section list that getData
 * fills. Results reach the UI as broadcasts and the foreground notification.
 */
package com.garveto.jinyong.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.vending.billing.IPlayerService;
import com.google.gson.Gson;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.PlayerActivity5;
import com.garveto.jinyong.activity.listenlibrary.DialogActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.adapter.BookDetailsPagerAdapter;
import com.garveto.jinyong.callback.GetNetTimeCallBack;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.dao.URL;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.eventBusEvent.BitmapEvent;
import com.garveto.jinyong.eventBusEvent.DianMingPaySuccessEvent;
import com.garveto.jinyong.eventBusEvent.NotifiStopPlayEvent;
import com.garveto.jinyong.eventBusEvent.NtfClickEvent;
import com.garveto.jinyong.eventBusEvent.SaveProgressEvent;
import com.garveto.jinyong.helper.DownloadInfoHelper;
import com.garveto.jinyong.helper.FileHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.NetworkHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.to.LiveSchedulesTo;
import com.garveto.jinyong.to.LiveTo;
import com.garveto.jinyong.utils.AppUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.LogUtil;
import com.garveto.jinyong.utils.Url2Bitmap;
import com.garveto.jinyong.view.AlertView;
import com.garveto.jinyong.view.Constant;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 播放服务  */

public class PlayerService extends Service{
	private String TAG = PlayerService.class.getSimpleName();
	/**
	 * Written only by the one-argument constructor.
	 */
	private static Context context;
	/**
	 * Set to 1 by playSection, 2 by playLive and 3 by playEvent. The prepare, completion, pause
	 * and play paths branch on it. While it is still 0, none of those mode branches run.
	 */
	public static int mPlayModle;//1代表点播  2 代表直播  3 代表外链播放   
	/**
	 * Only the on-demand (mode 1) paths change this: play, replay and playSecondSection set it,
	 * and pause clears it.
	 */
	public static boolean isPlay;//是否正在播放中
	private MediaPlayer mediaPlayer;//播放控制类
	private List<SectionEntity> mSectionsBeenList;//章节列表
	private BookDetialTo mBookDetials2;//书的详情
	private SectionEntity mSectionsBean;//当前章节
	/**
	 * Bound to the main looper so that Toast and dialog can post UI work from binder, EventBus,
	 * HTTP or worker threads.
	 */
	private  Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private ExitRecevier myExitReceiver;//退出应用广播接收器
	private PlayRecevier myPlayReceiver;//从下载界面进入播放界面广播接收器
	private BuyRecevier myBuyReceiver;//购买广播接收器
	private CancleRecevier myCancleReceiver;//取消购买广播接收器
	private LoginRecevier myLoginReceiver;//登陆广播接收器
	private PauseRecevier myPauseReceiver;//电话停止播放
	private RefreshDataRecevier myRefreshDataReceiver;//刷新数据
	/**
	 * Index into mSectionsBeenList. It stays -1 until a section is chosen. pre, next and
	 * CancleRecevier step it by one and undo the step when the new index falls outside the list.
	 */
	public static int currentPosition = -1;//记录当前播放章节的位置
	/**
	 * Live state: mLiveDaos is the current program with its schedule, livePosition is the schedule
	 * entry covering the network time, and liveOffset is the number of seconds already elapsed
	 * inside that entry.
	 */
	private LiveTo mLiveDaos;
	private List<LiveSchedulesTo> liveSections;
	private int livePosition;
	private int liveSectionId;
	private int liveOffset;
	/**
	 * It stays -1 until playSection runs. getData uses it both as the request id and as the
	 * shared-preferences key for the cached book.
	 */
	public static int mBookId = -1;//当前播放的书
	/**
	 * True whenever playSection receives a different book id. getBitmap reuses the cached cover
	 * only when this is false and a cover exists.
	 */
	private boolean mBookIdChanded = true;//书籍id是否改变
	/**
	 * Start offset in seconds, which onPrepared passes to play. play converts it to milliseconds.
	 */
	private int offset;//章节当前播放的位置
	private int sectionId;//记录当前章节的Id'
	private Bitmap mBitmap;//记录章节封面
	private NotificationCompat.Builder mBuilder;
	private MyNotification myNotification;
	public static String mAction;//记录是从首页"免费听"按钮进入,还是从章节列表进入
	private boolean mIs_free;//记录章节是否免费
	/**
	 * getUrlToPlay and isPlay write this value. choicePlayMode and playDownloadSection then act on
	 * it.
	 */
	private int mHas_purchased;//记录章节是否是免费下载章节  1 是免费 2 没登陆  0 没充值
 	/**
 	 * Actions of the outgoing broadcasts. ADD_DANMA1 carries "sectionId", TOAST1 carries
 	 * "isFinish" and an optional "message", OPEN_COMPLETION1 carries "section_list", and
 	 * REFRESH_LIVE1 carries "live_dao".
 	 */
 	public static final String ADD_DANMA1 = "com.garveto.jinyong.ADD_DANMA1";//添加弹幕
	public static final String TOAST1 = "com.garveto.jinyong.TOAST1";//收听文件已经结束
	public static final String OPEN_COMPLETION1 = "com.garveto.jinyong.OPEN_COMPLETION1";//播放结束
	public static final String REFRESH_LIVE1 = "com.garveto.jinyong.REFRESH_LIVE1";//播放直播


	//默认空参构造方法
	public PlayerService() {

	}

	/**
	 * Stores the given context in the static field, so it is shared by every instance.
	 */
	public PlayerService(Context context) {
		PlayerService.context = context;
	}

	// ------------------------------------------- Event Bus
    // -------------------------------------------

	/**
	 * 监控DianMingPaySuccessEvent发的广播，线程1
	 * 当任一线程调用了post(Object)方法，并且发送了一个DianMingPaySuccessEvent，那么该方法就会被执行
     */
	@Subscribe
	public void onDianMingPaySuccessEvent(DianMingPaySuccessEvent event) {
		// Work happens off the posting thread. After a fixed one-second pause, the section list is
		// broadcast so receivers can pick up the data getData has loaded by then.
		new Thread() {
			public void run() {
				getData();
				try {
					sleep(1000);
					sendBroadcastRefresh();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}


	private void notification() {
		// The play/pause icon follows the player's actual state, not isPlay. myNotification and
		// mBuilder are created by onBirmapEvent, so a BitmapEvent (posted by getBitmap during
		// playSection) has to be handled before this runs. Notification id 1 is reused, so each
		// call replaces the same notification.
		myNotification.setStateIMG(isPlaying());
		startForeground(1, mBuilder.build());
	}

	/**
	 * 监控NtfClickEvent发的广播，线程2
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void on(NtfClickEvent event) {
		//外链播放没有播放列表，所以直接返回
		if(mPlayModle == 3){
			return;
		}
		switch (event.getIntExtra()) {
		case 1:// 上一首
			pre();
			break;
		case 2:// 播放/暂停
			if(isPlaying()){//播放
				pause();
			}else{//暂停
				Log.e(TAG, "getSeekPosition() == " + getSeekPosition());
				// getSeekPosition returns milliseconds and play takes seconds. Example: a position
				// of 95400 ms resumes at 95 s, which play seeks back to 95000 ms.
				play(getSeekPosition() / 1000);
			}
			break;
		case 3:// 下一首
			next();
			break;
		case 4:// 关闭
			// Handled by onNotifiStopPlayEvent in this class.
			EventBus.getDefault().post(new NotifiStopPlayEvent(01));
			break;
		}

	}

	/**
	 * 监控NotifiStopPlayEvent发的广播，线程3
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNotifiStopPlayEvent(NotifiStopPlayEvent event) {
		if(mediaPlayer != null){
			// Calls the player directly instead of pause(), so no progress is saved and isPlay
			// keeps its value. Only the notification is removed and the list is re-broadcast.
			mediaPlayer.pause();
			if(mBuilder != null){
				stopForeground(true);
			}
			sendBroadcastRefresh();
		}
	}

	/**
	 * 接收BitmapEvent，在主线程中更新通知栏
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBirmapEvent(BitmapEvent event) {
		// Created lazily. mBuilder is replaced on every event, so the next notification() shows
		// the latest title, text and cover.
		if(myNotification == null){
			myNotification = new MyNotification();
		}
		mBuilder = myNotification.setNotificationAgent(this, event.getTitle(), event.getText(), event.getBitmap());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSaveProgressEvent(SaveProgressEvent event) {
		savePlayProgress();
	}

	// ------------------------------------------- Event Bus
    // END-------------------------------------------


    /**
     * When binding to the service, we return the IPlayerService binder.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub instance.
        return mBinder;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		// Registers the @Subscribe methods; onDestroy unregisters them.
		EventBus.getDefault().register(this);
		// The list is synchronized because HTTP callbacks and worker threads replace it while
		// binder calls read it. getData also wraps clear and addAll together in one synchronized
		// block.
		mSectionsBeenList = Collections.synchronizedList(new ArrayList<SectionEntity>());
		// An empty placeholder, so getSectionTitle has an object before any section is chosen.
		mSectionsBean = new SectionEntity();
		// The listeners are built once here and attached to every MediaPlayer that the play paths
		// create.
		setListener();
		// Seven receivers are registered, one per action. onDestroy unregisters each of them.
		myRefreshDataReceiver = new RefreshDataRecevier();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BookDetailsPagerAdapter.REFRESH_DATA1);
		registerReceiver(myRefreshDataReceiver, filter);

		myLoginReceiver = new LoginRecevier();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.garveto.jinyong.LOGIN1");
		registerReceiver(myLoginReceiver, filter2);

		myCancleReceiver = new CancleRecevier();
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("com.garveto.jinyong.CANCLE1");
		registerReceiver(myCancleReceiver,filter3);

		myBuyReceiver = new BuyRecevier();
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("com.garveto.jinyong.BUY1");
		registerReceiver(myBuyReceiver,filter4);

		myPlayReceiver = new PlayRecevier();
		IntentFilter filter5 = new IntentFilter();
		filter5.addAction("com.garveto.jinyong.PLAY1");
		registerReceiver(myPlayReceiver,filter5);

		myExitReceiver = new ExitRecevier();
		IntentFilter filter6 = new IntentFilter();
		filter6.addAction("com.garveto.jinyong.EXIT1");
		registerReceiver(myExitReceiver,filter6);

		myPauseReceiver = new PauseRecevier();
		IntentFilter filter7 = new IntentFilter();
		filter7.addAction("com.garveto.jinyong.PAUSE1");
		registerReceiver(myPauseReceiver,filter7);

	};

	private void setListener() {
		/* 为MediaPlayer设置Listener  */
		mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Starts playback from the offset for the current mode: offset for chapters,
				// liveOffset for live and 0 for an external URL. The two list-based modes also
				// broadcast sectionId for the overlay comments.
				if (mPlayModle == 1) {//点播
					// 发送弹幕广播
					sendBroadcastAddDanma();
					play(offset);
				} else if(mPlayModle == 2){//直播
					// 发送弹幕广播
					sendBroadcastAddDanma();
					play(liveOffset);
				}
				else if(mPlayModle == 3){//外链播放
					play(0);
				}
			}
		};

		/* 为MediaPlayer设置setOnCompletionListener  */
		mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.e(TAG, "c++ == mp == " + mp);
				Log.e(TAG, "本地 == mp == mediaPlayer == " + mediaPlayer);

				// A value of 100 in either activity's mCheckedId stops playback after the current
				// chapter. Both values are reset to 0, so the setting applies to one completion
				// only.
				if(PlayerActivity4.mCheckedId == 100||PlayerActivity5.mCheckedId == 100 ){//一集
					pause();
					PlayerActivity4.mCheckedId = 0;
					PlayerActivity5.mCheckedId = 0;
					return;
				}
				// Mode 1 advances to the next chapter. Mode 3 does nothing, so the external track
				// simply ends.
				if(mPlayModle == 1){//点播
					next();
				}
				else if(mPlayModle == 2){//直播
					TimeHelper.getNetTime(new GetNetTimeCallBack() {
						@Override
						public void setTime(long curentTime) {
							// Once the network time is past the program end, the program is
							// fetched again. Otherwise timePlay recomputes livePosition from the
							// time, which replaces the increment whenever some schedule entry
							// covers that time.
							if(curentTime > TimeHelper.timeToMillis(mLiveDaos.getEnd())){//直播时间结束,去除数据重新拉取
								playLive();
							}else{//直播时间未结束,则继续加载直播播放器
								livePosition++;
								timePlay();
							}
						}
					});
				}
			}
		};

		/* 为MediaPlayer设置setOnSeekCompleteListener  */
		mOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {

			}
		};

		/* 为MediaPlayer设置setOnErrorListener  */
		mOnErrorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, " 播放出错" + what + "===" +extra);
				// Returning true marks the error as handled, so MediaPlayer does not follow it
				// with onCompletion.
				return true;
			}
		};
	}

	private void sendBroadcastAddDanma() {
		Intent intent = new Intent();
		intent.setAction(ADD_DANMA1);
		intent.putExtra("sectionId", sectionId);
		sendBroadcast(intent);
	}

	/**
	 * 请求书籍详情
	 */
	public void getData() {
		// A status of -1 means there is no network. Online, a successful response replaces the
		// whole section list and saves playback info. A failed request only shows a toast and
		// leaves the list unchanged.
		if(NetworkHelper.getInstance(this).getStatus() != -1){
			// 判断网络状态(当前有网络的情况下)，请求数据
			HttpHelper.getBook(mBookId, new HttpHelper.Callback() {
				@Override
				public void onSuccess(int statusCode, String result) {
					mBookDetials2 = new GsonUtil().parseJson(result, BookDetialTo.class);
					synchronized (mSectionsBeenList) {
						mSectionsBeenList.clear();
						mSectionsBeenList.addAll(mBookDetials2.getSections());
					}
					LogUtil.e(TAG, "mSectionsBeenList == " + mSectionsBeenList.size());
					LogUtil.e(TAG, "mBookDetials2 == " + mBookDetials2.getTitle());
					savePlaySP();
				}
				@Override
				public void onFailure(int statusCode, String result) {
					Toast(getString(R.string.test_net), 2);//提示网络连接失败
				}
			});
		}else{
			//当前网路不可用，直接从sp中获取书籍信息
			String bookStr = SPUtils.getInstance(this).getString(mBookId+"", null);
			if (bookStr != null) {
				mBookDetials2 = new GsonUtil().parseJson(bookStr, BookDetialTo.class);
				synchronized (mSectionsBeenList) {
					mSectionsBeenList.clear();
					mSectionsBeenList.addAll(mBookDetials2.getSections());
				}
				savePlaySP();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Progress must be saved before the player is released, because savePlayProgress reads the
		// position from the player and returns early when it is null.
		savePlayProgress();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Nulling the player makes any later mediaPlayerPlay call return early.
			mediaPlayer = null;
		}
		EventBus.getDefault().unregister(this);
		if(myRefreshDataReceiver != null){
			unregisterReceiver(myRefreshDataReceiver);
			myRefreshDataReceiver = null;
		}
		if(myLoginReceiver != null){
			unregisterReceiver(myLoginReceiver);
			myLoginReceiver = null;
		}
		if(myCancleReceiver != null){
			unregisterReceiver(myCancleReceiver);
			myCancleReceiver = null;
		}
		if(myBuyReceiver != null){
			unregisterReceiver(myBuyReceiver);
			myBuyReceiver = null;
		}
		if(myPlayReceiver != null){
			unregisterReceiver(myPlayReceiver);
			myPlayReceiver = null;
		}
		if(myExitReceiver != null){
			unregisterReceiver(myExitReceiver);
			myExitReceiver = null;
		}
		if(myPauseReceiver != null){
			unregisterReceiver(myPauseReceiver);
			myPauseReceiver = null;
		}
		// A non-null builder means a notification may be showing in the foreground.
		if(mBuilder != null){
			stopForeground(true);
		}
	}

	/**
	 * URL of the current external track. playSection and playLiveSection reset it to "".
	 */
	public static String eventUrl;
	/**
	 *播放外链播放器音乐
	 */
	private void playEvent(String url) {
		// pause() runs while mPlayModle still holds the previous mode. Leaving on-demand playback
		// therefore still saves the book's progress before switching to mode 3.
		pause();
		if(mBuilder != null){
			stopForeground(true);
		}
		mPlayModle = 3;
		eventUrl = url;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// 第一次直接实例化MediaPlayer，后续需要先release()，再实例化MediaPlayer，否则出现异常：
		// IllegalStateException
		mediaPlayer = new MediaPlayer();
		// 为MediaPlayer添加监听
		mediaPlayer.setOnPreparedListener(mOnPreparedListener);
		mediaPlayer.setOnErrorListener(mOnErrorListener);
		mediaPlayer.setOnCompletionListener(mOnCompletionListener);
		mediaPlayerPlay(url);//设置书籍的Url

	}



	private int getCurrentLivePosition() {
		return livePosition;
	}

	private void playLive() {
		// Only on-demand playback has book and section progress worth saving. The mode is set to 2
		// before the fetch so that onPrepared seeks by liveOffset.
		if(mPlayModle == 1){//原来是点播要变成直播
			savePlayProgress();
		}
		mPlayModle = 2;
		getLiveDao();
	}

	/**
	 * 获取当前直播节目
	 */
	private void getLiveDao() {
		// On success, the program is played at the current network time. On failure, the server's
		// message is shown, or a generic network error when the body does not parse.
		HttpHelper.getCurrentProgram(new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String result) {
				mLiveDaos = new GsonUtil().parseJson(result, LiveTo.class);
				timePlay();
			}
			@Override
			public void onFailure(int statusCode, String result) {
				FailureRequest request = new GsonUtil().parseJson(result, FailureRequest.class);
				sendBroadcastToast(true, request != null ? request.getMsg() : getString(R.string.label_network_error));
			}
		});
	}

	private void timePlay() {
		// Uses network time rather than the device clock to place playback within the schedule.
		TimeHelper.getNetTime(getNetTimeCallBack());
	}
	private GetNetTimeCallBack getNetTimeCallBack() {
		return new GetNetTimeCallBack() {
			@Override
			public void setTime(long curentTime) {
				// Entries cover [start, end). Example: with entries 10:00–10:30 and 10:30–11:00
				// and a time of 10:42:15, livePosition is 1 and liveOffset is 735 s, so onPrepared
				// seeks to 735000 ms. If no entry matches, livePosition keeps its earlier value.
				if(curentTime < TimeHelper.timeToMillis(mLiveDaos.getEnd())){//直播时间未结束
					//当前节目时间表的总长度
					liveSections = mLiveDaos.getSchedules();
					for (int i = 0; i < mLiveDaos.getSchedules().size(); i++) {
						long  startTime =TimeHelper.timeToMillis(mLiveDaos.getSchedules().get(i).getStart());
						long  endtTime =TimeHelper.timeToMillis(mLiveDaos.getSchedules().get(i).getEnd());//动态添加时间表
						if(startTime <= curentTime && endtTime > curentTime){
							livePosition = i;//当前播放节目的位置
							liveSectionId = mLiveDaos.getSchedules().get(i).getSection().getId();//当前播放节目的Id
							break;
						}
					}
					liveOffset = (int)((curentTime - TimeHelper.timeToMillis(liveSections.get(livePosition).getStart())) / 1000);
					playLiveSection(livePosition);
				}else{//节目单都已经结束了
					// The whole program has ended, so it is fetched again; the new program then
					// goes through this same check.
					getLiveDao();
				}
			}
		};
	}
	/**
	 * 更新直播界面,发送广播
	 */
	private void sendBroadcastRefreshLive() {
		Intent intent = new Intent();
		intent.setAction(REFRESH_LIVE1);
		Bundle bundle = new Bundle();
		// The whole LiveTo is serialized into the broadcast, including its schedule.
		bundle.putSerializable("live_dao", mLiveDaos);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	/**
	 * 播放直播音频
	 */
	private void playLiveSection(int livePosition) {
		// The parameter has the same name as the field, and callers pass the field. getLiveUrl
		// does not use the index: it asks the server for the current URL.
		eventUrl = "";
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// 第一次直接实例化MediaPlayer，后续需要先release()，再实例化MediaPlayer，否则出现异常：
		// IllegalStateException
		mediaPlayer = new MediaPlayer();
		// 为MediaPlayer添加监听
		mediaPlayer.setOnPreparedListener(mOnPreparedListener);
		mediaPlayer.setOnErrorListener(mOnErrorListener);
		mediaPlayer.setOnCompletionListener(mOnCompletionListener);

		// When offline, or when the schedule is empty, the new player is left unprepared and
		// nothing plays.
		if(NetworkHelper.getInstance(this).getStatus() == -1){
			sendBroadcastToast(true, getString(R.string.test_net));
		}else{
			if (liveSections.size() == 0) {
				return;
			}
			if (livePosition < liveSections.size()) {
				getLiveUrl();
			} else {
				Toast(getString(R.string.all_section_finish), 2);
			}
		}
	}
	private void getLiveUrl() {
		HttpHelper.getCurrentUrl(new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String result) {
				URL url = new GsonUtil().parseJson(result, URL.class);
				mediaPlayerPlay(url.getUrl());
			}

			@Override
			public void onFailure(int statusCode, String result) {
				// A null body gets the generic network message. Otherwise the server's message is
				// shown, falling back to the generic one.
				if (result == null) {
					Toast(getString(R.string.label_network_error), 2);
				} else {
					FailureRequest failureRequest = new GsonUtil().parseJson(result, FailureRequest.class);
					Toast(failureRequest != null ? failureRequest.getMsg() : getString(R.string.label_network_error), 2);
				}
			}
		});

	}

	/**
	 * 播放下一章
	 */
	private void playSecondSection() {
		// Does not change the source. A playing player is paused and started again, so it stays
		// playing; a stopped one ends paused. In mode 1, isPlay mirrors that state. The UI and
		// overlay broadcasts then resynchronise the screens.
		if(mPlayModle == 1){//点播
			if (mediaPlayer != null){
				if(mediaPlayer.isPlaying()){//判断是否正在播放
					isPlay = true;
					mediaPlayer.pause();//暂停当前播放
					mediaPlayer.start();//开始播放下一章
				}else{
					isPlay = false;
					mediaPlayer.pause();//暂停当前播放
				}
				//需要发送广播的时机(MediaPlayer状态改变后立即去修改UI,避免主线程耗时)
			}
			sendBroadcastRefresh();
			sendBroadcastAddDanma();
		}else if(mPlayModle == 2){//直播播放
			if (mediaPlayer != null){
				if(mediaPlayer.isPlaying()){//判断是否正在播放
					mediaPlayer.pause();//暂停当前播放
					mediaPlayer.start();//开始播放下一章
				}else{
					mediaPlayer.pause();//暂停当前播放
				}
				//需要发送广播的时机(MediaPlayer状态改变后立即去修改UI,避免主线程耗时)
			}
			sendBroadcastRefreshLive();
			sendBroadcastAddDanma();
		}
	}

	/**
	 * 播放离线下载章节
	 * @param position
	 * @param sectionId
	 */
	private void playDownloadSection(int position, int sectionId, boolean is_free) {
		// Plays an offline chapter directly, without going through getUrlToPlay. Nothing happens
		// when no file is found at the recorded path.
		currentPosition = position;

		this.sectionId = sectionId;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// 第一次直接实例化MediaPlayer,后续需要先release()，再实例化,否则出现异常：
		// java.lang.IllegalStateExceptio
		mediaPlayer = new MediaPlayer();
		// 为MediaPlayer添加监听
		mediaPlayer.setOnPreparedListener(mOnPreparedListener);
		mediaPlayer.setOnErrorListener(mOnErrorListener);
		mediaPlayer.setOnCompletionListener(mOnCompletionListener);
		mediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
		String downloadPath = DownloadInfoHelper
				.getSectionDownloadPath(this, sectionId);
		if (downloadPath != "") {
			File sourceFile = new File(downloadPath);
			if (sourceFile.exists()) {
				if (is_free) {
					playDownload(sourceFile);
				} else {
					// Non-free chapters go through isPlay, which sets mHas_purchased from the
					// entry action before the checks below.
					isPlay(currentPosition);
					if(mHas_purchased == 1){//已经购买
						playDownload(sourceFile);
					}else if(mHas_purchased == 2){//请登录后播放
						sendBroadcastToast(true, "此章为付费下载章节，请登录后收听");
					}else if(mHas_purchased == 0){//购买后播放
						sendBroadcastToast(true, getString(R.string.buy_download));
					}
				}
			}

		}
	}

	/**
	 * 退出清除数据，重新获取
	 */
	private void clearAndRefreshData() {
		// Empties the list, asks for a reload and broadcasts the list.
		if (mSectionsBeenList != null) {
			mSectionsBeenList.clear();
			getData();
			sendBroadcastRefresh();
		}
	}

	private int getTotalSectionSize() {
		return mSectionsBeenList != null ? mSectionsBeenList.size() : 0;
	}

	private void replay() {
		if (mediaPlayer != null) {
			// Resumes from the player's current position without seeking. Only mode 1 updates the
			// flag, the notification and the list broadcast.
			mediaPlayer.start();
		}
		if(mPlayModle == 1){
			isPlay = true;
			notification();
			sendBroadcastRefresh();
		}
	}

	private void seekTo(int offset) {
		if (mediaPlayer != null) {
			// Takes milliseconds, unlike play, which takes seconds.
			mediaPlayer.seekTo(offset);
		}
	}

	private void pre() {
		// Moving back from index 0 gives -1, which fails the check. The index is restored to 0 and
		// playback pauses with a toast. A valid previous chapter starts from offset 0.
		currentPosition = --currentPosition;
		if (currentPosition >= 0) {
			playSection(currentPosition, 0,
					mBookId);
		} else {
			currentPosition = ++currentPosition;
			pause();
			Toast("已经是第一章", 2);
		}
	}

	private void next() {
		// At the last index (size − 1) the step reaches size, so the index is restored, playback
		// pauses and a finished-listening toast is broadcast. With an empty list, a worker thread
		// reloads, waits two seconds and retries once if sections arrived.
		if (mSectionsBeenList.size() != 0) {
			currentPosition = ++currentPosition;
			if (currentPosition < mSectionsBeenList.size()) {
					playSection(currentPosition, 0,
							mBookId);
			} else {
				currentPosition = --currentPosition;
				pause();
				sendBroadcastToast(true, getString(R.string.section_finish));
			}
		} else {
			new Thread(){
				@Override
				public void run() {
					try {
						getData();
						sleep(2000);
						if (mSectionsBeenList.size() != 0) {
							next();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
			}.start();
		}
	}

	/**
	 * return true if currently playing
	 */
	private boolean isPlaying() {
		boolean isPalying = false;
		if(mediaPlayer != null){
			try {
				// isPlaying throws on an uninitialized or released player; that case is reported
				// as not playing.
				isPalying = mediaPlayer.isPlaying();
			} catch (IllegalStateException e) {

			}
			return isPalying;
		}
		return isPalying;
	}

	private String getSectionTitle() {
		return mSectionsBean != null ? mSectionsBean.getTitle() : "";
	}

	/**
	 * 书播放的进度,拖动进度条时数值是变化的
	 */
	private int getSeekPosition() {
		// Milliseconds, or 0 when there is no player.
		return  mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	/**
	 * 当前播放的书
	 */
	private int getCurrentPosition() {
		return  currentPosition;
	}

	/**
	 * 当前书籍的总长度
	 */
	private int getDuration() {
		// Milliseconds, or 0 when there is no player.
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	/**
	 * 暂停
	 */
	private void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		// Only mode 1 saves progress, clears isPlay, redraws the notification and broadcasts the
		// list. Live and external playback are only paused.
		if(mPlayModle == 1){
			savePlayProgress();
			isPlay = false;
			notification();
			sendBroadcastRefresh();
		}
	}

	/** 保存当前播放进度接口 */
	private void savePlayProgress() {
		if (mediaPlayer == null) {//还没有播放过,没有进度可保存
			return;
		}
		SPUtils spUtils = SPUtils.getInstance(this);
		// Offsets are stored in whole seconds, so 95999 ms is saved as 95. FLOAT_IS_PLAY, set by
		// savePlaySP on its first save, decides between update and save.
		if(spUtils.getValues("FLOAT_IS_PLAY", false)){
			spUtils.update("FLOAT_PLAY_offset", mediaPlayer.getCurrentPosition() / 1000);
			spUtils.update("FLOAT_PLAY_DURATION", mediaPlayer.getDuration() / 1000);
		}else{
			spUtils.save("FLOAT_PLAY_offset", mediaPlayer.getCurrentPosition() / 1000);
			spUtils.save("FLOAT_PLAY_DURATION", mediaPlayer.getDuration() / 1000);
		}
		// History goes to the server only when there is a network and a login token. It records
		// the current sectionId with the offset in seconds.
		if(NetworkHelper.getInstance(this).getStatus() != -1 && MyApplication.getToken() != null){
			if(currentPosition < mSectionsBeenList.size()){
				HttpHelper.updateHistory(mBookId, sectionId, mediaPlayer.getCurrentPosition() / 1000, new HttpHelper.Callback() {
					@Override
					public void onSuccess(int statusCode, String result) {
					}

					@Override
					public void onFailure(int statusCode, String result) {
						FailureRequest failureRequest = new GsonUtil().parseJson(result, FailureRequest.class);
						Toast(failureRequest != null ? failureRequest.getMsg() : getString(R.string.label_network_error), 2);
					}
				});
			}

		}

	}

	private void savePlaySP() {
		// Stores the chapter index and the whole book as JSON. The first save also sets
		// FLOAT_IS_PLAY, which switches later writes here and in savePlayProgress to update.
		if (mPlayModle == 1) {//点播时保存此书籍的播放信息
			SPUtils spUtils = SPUtils.getInstance(this);
			if(spUtils.getValues("FLOAT_IS_PLAY", false)){
				spUtils.update("FLOAT_PLAY_POSITION", currentPosition);
				String s = new Gson().toJson(mBookDetials2);
				spUtils.update("FLOAT_PLAY_DETIAL", s);
			}else{
				spUtils.save("FLOAT_PLAY_POSITION", currentPosition);
				spUtils.save("FLOAT_IS_PLAY", true);
				String s = new Gson().toJson(mBookDetials2);
				spUtils.save("FLOAT_PLAY_DETIAL", s);
			}

		}
	}


	/**
	 * 书播放进度
	 * @param offset
	 */
	private void play(int offset) {
		if(mediaPlayer != null){
			// offset is in seconds. Example: 120 seeks to 120000 ms right after start. Mode 3
			// sends no UI broadcast and shows no notification.
			mediaPlayer.start();
			mediaPlayer.seekTo(offset * 1000);
		}
		if(mPlayModle == 1){
			isPlay = true;
			sendBroadcastRefresh();
			notification();
		}else if(mPlayModle == 2){
			sendBroadcastRefreshLive();
		}
	}


	/**
	 * 播放完毕后发送结束广播
	 */
	private void sendBroadcastRefresh() {
		// Called from pause, play, replay, the stop event and the purchase and login handlers, so
		// receivers get the list after each of these changes.
		Intent intent = new Intent();
		intent.setAction(OPEN_COMPLETION1);
		Bundle bundle = new Bundle();
		// A copy, as a broadcast delivers one: the receiver clears the list it holds.
		bundle.putSerializable("section_list", new ArrayList<SectionEntity>(mSectionsBeenList));
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	/**
	 *播放书籍
	 * @param position 章节的位置
	 * @param offset 播放的进度
	 * @param bookId 书籍的id
	 */
	private void playSection(int position, int offset, final int bookId) {
		// Clearing eventUrl and setting mode 1 first means onPrepared and later pauses treat this
		// as chapter playback.
		eventUrl = "";//清空外链
		mPlayModle = 1;
		currentPosition = position;
		final int finalPosition = position;
		this.offset = offset;//播放的进度
		// Computed before the loaded check, so getBitmap knows whether the cached cover belongs to
		// this book.
		mBookIdChanded = mBookId != bookId;//章节id不一样则继续往下执行
		// The chapter is played only when sections are loaded and they belong to bookId. A new
		// book or an empty list goes through the reload branch.
		if (mSectionsBeenList.size() != 0 && mBookId == bookId) {//判断书籍id和章节是否取出来
			try {
				mSectionsBean = mSectionsBeenList.get(position);
			} catch (IndexOutOfBoundsException e) {//数组越界后取第一章
				currentPosition = 0;
				mSectionsBean = mSectionsBeenList.get(currentPosition);
			}
			sectionId = mSectionsBean.getId();
			getBitmap();//获取图片工具
			savePlaySP();
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			//实例化mediaPlayer
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(mOnPreparedListener);
			mediaPlayer.setOnErrorListener(mOnErrorListener);
			mediaPlayer.setOnCompletionListener(mOnCompletionListener);
			mediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
			// Resolves a local file or a network URL. Prepare then starts playback at this.offset.
			getUrlToPlay();//获取播放的url
		} else {//初始未获取到数据,重新获取数据
			new Thread(){
				@Override
				public void run() {
					try {
						// Sets the book id before loading so that getData requests this book. The
						// retry re-enters with matching ids, so if the list has filled it takes
						// the play branch with the same position and offset.
						mBookId = bookId;
						getData();
						sleep(2000);
						if (mSectionsBeenList.size() != 0) {
							playSection(finalPosition, PlayerService.this.offset, bookId);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
			}.start();
		}
	}

	private void getBitmap() {
		/* 获取图片  */
		if(!mBookIdChanded && mBitmap != null){//书id不改变，直接发送通知Evnet的Bitmap对象
			Log.e(TAG, "书籍id不改变  mBitmap == " + mBitmap);
			EventBus.getDefault().post(new BitmapEvent(mBookDetials2.getTitle(), mSectionsBean.getTitle(), mBitmap));
		} else {//如果书籍改变，因为Bitmap是耗时控件，通过EventBus发送Bitmap对象的通知
			// A launcher-icon notification is posted first so the notification exists right away.
			// The cover is then downloaded off the main thread and posted again, falling back to
			// the icon when the download yields null.
			EventBus.getDefault().post(new BitmapEvent(mBookDetials2.getTitle(), mSectionsBean.getTitle(),
					BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)));
			new Thread() {
				public void run() {
					mBitmap = Url2Bitmap.netPicToBmp(mBookDetials2
							.getCover());
					Log.e(TAG, "bitmap1111 == " + mBitmap);
					mBitmap = (mBitmap == null) ? BitmapFactory
							.decodeResource(
									getResources(),
									R.drawable.ic_launcher)
							: mBitmap;
					Log.e(TAG, "bitmap2222 == " + mBitmap);
					EventBus.getDefault()
							.post(new BitmapEvent(mBookDetials2
									.getTitle(), mSectionsBean.getTitle(), mBitmap));
				};
			}.start();
		}
	}

	private void getUrlToPlay() {
		// The chapter's id is looked up for a downloaded file first; the network path is used only
		// when no path is recorded.
		String downloadPath = DownloadInfoHelper.getSectionDownloadPath(this,sectionId);
		if (downloadPath != "") {
			final File sourceFile = new File(downloadPath);
			if (sourceFile.exists()) {
				// Free files play immediately. Otherwise the entry action decides: "start" uses
				// the section's purchase flag, and "download" checks the login and subscription
				// state. Any other action plays nothing.
				boolean is_free = mSectionsBean.is_free();
				if(is_free){
					playDownload(sourceFile);
				}
				else if("start".equals(mAction)){
					if(mSectionsBeenList.get(currentPosition).isHas_purchased()){//已经购买
						mHas_purchased = 1;
					}else{//没有购买
						mHas_purchased = 0;
					}
					choicePlayMode(sourceFile);
				}else if("download".equals(mAction)){//从章节列表进入,根据以下逻辑去判断
					// This flavour compares the subscription expiry saved in shared preferences
					// with device time: not logged in gives 2, an empty expiry or a time not yet
					// past it gives 1, and a passed expiry gives 0.
					if(FlavorUtil.isDM()){//知书码头
						if(MyApplication.getAccount() == null){//用户未登录
							mHas_purchased = 2;
						}else{//用户已登录
							SharedPreferences dmSharedPreferences = getSharedPreferences(Constant.DM_SUBSCRIPTION_STATUS, MODE_PRIVATE);
							String subscription_status = dmSharedPreferences.getString(Constant.SUBSCRIPTION_STATUS, "");
							LogUtil.e(TAG, "subscription_status == " + subscription_status);
							LogUtil.e(TAG, "TimeHelper.getSystemTime() == " + TimeHelper.getSystemTime());
							LogUtil.e(TAG, "TimeHelper.timeToMillis2(subscription_status) == " + TimeHelper.timeToMillis2(subscription_status));

							if("".equals(subscription_status)){//没登陆,请前往(任读卡、季卡、年卡)
								LogUtil.e(TAG, "1111");
								mHas_purchased = 1;
							}else{//已经购买
								if(TimeHelper.getSystemTime() <= TimeHelper.timeToMillis2(subscription_status)){//还在购买日期内
									LogUtil.e(TAG, "2222");
									mHas_purchased = 1;
								}else{//购买时间已经过期
									LogUtil.e(TAG, "3333");
									mHas_purchased = 0;
								}
							}
						}
						choicePlayMode(sourceFile);
					}else{//进入播放页面获取网络时间判断
						// The other flavours apply the same mapping to the account's expired_at,
						// compared with network time, and choose the play mode inside the
						// callback.
						TimeHelper.getNetTime(new GetNetTimeCallBack() {
							@Override
							public void setTime(long curentTime) {
								if(MyApplication.getAccount() == null){//用户未登录
									mHas_purchased = 2;
								}else{//用户已登录
									if("".equals(MyApplication.getAccount().expired_at)){//没登陆,请前往(任读卡、季卡、年卡)
										mHas_purchased = 1;
									}else{//已经购买
										if(curentTime <= TimeHelper.timeToMillis(MyApplication.getAccount().expired_at)){//还在购买日期内
											mHas_purchased = 1;
										}else{//购买时间已经过期
											mHas_purchased = 0;
										}
									}
								}
								choicePlayMode(sourceFile);
							}
						});
					}// 不是播放知书码头
				}//全部直接跳转到播放界面，不做任何判读

			}
		} else {
			//当前是否有网络
			if(NetworkHelper.getInstance(this).getStatus() == -1){
				sendBroadcastToast(true, getString(R.string.test_net));
			}else{
				if(currentPosition<mSectionsBeenList.size()){
					if (mSectionsBean != null) {
						Log.e(TAG, "mSectionsBean.isIs_free() == " + mSectionsBean.isIs_free());
						Log.e(TAG, "mSectionsBean.isHas_purchased() == " + mSectionsBean.isHas_purchased());

						// Free or purchased chapters stream through netWork. Anything else leads
						// to the purchase prompt.
						if (mSectionsBean.isIs_free()) {
							netWork(sectionId);
						} else if (mSectionsBean.isHas_purchased()) {//已经购买
							netWork(sectionId);
						} else {//没有购买
							showBuyDialog(mSectionsBean);
						}
					} else {
						Toast(getString(R.string.all_section_finish), 2);
						pause();
					}
				}
			}
		}
	}

	private void choicePlayMode(File sourceFile) {
		// 1 plays the file. 2 asks the user to log in and 0 asks them to buy, both through TOAST1.
		// Any other value does nothing.
		if (mHas_purchased == 1) {//已经购买
			playDownload(sourceFile);
		} else if(mHas_purchased == 2){//用户未登录
			sendBroadcastToast(true, getString(R.string.login_listen));
		}else if(mHas_purchased == 0) {//没有购买
			sendBroadcastToast(true, getString(R.string.buy_download));
		}
	}


	/**
	 * 使从服务中开启的activity在后台可以显示
	 */
	public void showBuyDialog(SectionEntity section) {
		// In the background, a long toast names the book, with the title read from the "BookMess"
		// + book id preferences. In the foreground, DialogActivity opens with number 1;
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
		if(AppUtil.isBackground(this)){//是否处在后台运行
			SharedPreferences mSp = getSharedPreferences("BookMess"+mBookId, Context.MODE_PRIVATE);
			String string = mSp.getString("book_title", getString(R.string.current_book));
			Toast(getString(R.string.has_finish) + string + getString(R.string.please_buy), 1);
		}else{//没有处在后台运行，直接显示弹框
			Intent intent = new Intent(getBaseContext(), DialogActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("number", 1);
			intent.putExtra("section", mSectionsBean);
			getApplication().startActivity(intent);
		}
	}

	private void dialog(AlertView.Builder builder) {
		// The dialog is created on the calling thread, then its show() is posted to the
		// main-thread handler.
		final AlertView alertDialog = builder.create();
		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);// 这行代码对话框可以在服务中弹出来
		new Thread(){
			@Override
			public void run() {
				/*
				 * 向主线程的Handler发送一个Runnable，Runnable设置的内容在主线程中执行 Runnable中持有了alertDialog的引用，
				 * 在主线程中执行是没有问题的 这也是循环中使用Handler的标准写法
				 */
				handler.post(new Runnable() {
					@Override
					public void run() {
						alertDialog.show();
					}
				});
			}
		}.start();
	}

	/**
	 * 清除当前数据
	 */
	private void clearData() {
		if (mSectionsBeenList != null) {
			// Only empties the list. The next playSection then finds it empty and reloads the
			// book.
			mSectionsBeenList.clear();
		}
	}
	/**
	 * 发送土丝
	 */
	private void sendBroadcastToast(boolean isFinish, String message) {
		Intent intent = new Intent();
		intent.setAction(TOAST1);
		intent.putExtra("isFinish", isFinish);
		// ExitRecevier passes null, so that broadcast carries only isFinish.
		if(message != null){
			intent.putExtra("message", message);
		}
		sendBroadcast(intent);
	}
	/*
	 * 发送Handler,提示用户决定是否继续播放
	 */
	private void Toast(final String message, final int time) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// time 1 gives a long toast; any other value gives a short one. Posting through
				// the handler lets any thread call this.
				if(time == 1){
					Toast.makeText(PlayerService.this, message, Toast.LENGTH_LONG).show();;
				}else{
					Toast.makeText(PlayerService.this, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 提示是否非wifi播放
	 *
	 */
	private void netWork(int sectionId) {
		// Asks before streaming by opening DialogActivity with number 2 and the section id.
		// PlayRecevier accepts a PLAY1 broadcast with a sectionId and makes the same getDownload
		// call as the else branch.
		if(NetworkHelper.getInstance(this).getStatus() == 0 && MyApplication.isOnlinePlay){//当前手机是非wifi，并且当前不是离线状态
			Intent intent = new Intent(getBaseContext(), DialogActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("number", 2);
			intent.putExtra("sectionId", sectionId);
			getApplication().startActivity(intent);
		}else{//播放非可下载章节
			/** 调用网络播放音乐的方法 */
			getDownload(sectionId);
		}
	}

	/**
	 * 判断当前是否已经购买本应用，两条分支 千万注意
	 * @param position
	 * @return
	 */
	private int isPlay(int position) {
		//如果是从章节列表那边过来，他要调用是否购买这个接口
		if("start".equals(mAction)){
			// The "start" entry reads the purchase flag of the given section. The "download" entry
			// sets the field inside the network-time callback. The method returns the field as it
			// stands when it exits.
			if(mSectionsBeenList.get(position).isHas_purchased()){//已经购买
				mHas_purchased = 1;
			}else{//没有购买
				mHas_purchased = 0;
			}
		}//如果是从首页免费听进来的，不会进来调用是否购买过
		else if("download".equals(mAction)){
			TimeHelper.getNetTime(new GetNetTimeCallBack() {
				@Override
				public void setTime(long curentTime) {
					if(MyApplication.getAccount() == null){//用户未登录
						mHas_purchased = 2;
					}else{//用户已登录
						if("".equals(MyApplication.getAccount().expired_at)){//没登陆,请前往(任读卡、季卡、年卡)
							mHas_purchased = 1;
						}else{//已经购买
							if(curentTime <= TimeHelper.timeToMillis(MyApplication.getAccount().expired_at)){//还在购买日期内
								mHas_purchased = 1;
							}else{//购买时间已经过期
								mHas_purchased = 0;
							}
						}
					}
				}
			});
		}

		return mHas_purchased;
	}

	/**
	 * 播放下载焦点
	 * @param sourceFile
	 */
	private void playDownload(File sourceFile) {
		// Every chapter uses the same cache file name, temp.mp3. Playback starts from the
		// listener, using the file it reports.
		File tempFile = new File(getCacheDir(), "temp.mp3");
		FileHelper.decryption(sourceFile, tempFile, new FileHelper.DecryptionListener() {
            @Override
            public void onDecryption(File file) {
                // 更新UI，如播放歌曲
                mediaPlayerPlay(file.getAbsolutePath());//设置歌曲的本地路径
            }
        });
	}

	/**
	 * 获取歌曲的网络播放路径，调用网络播放
	 *
	 * @param id
	 */
	private void getDownload(final int id) {
		// Asks for the "section" stream URL of the given id and passes it to the player.
		HttpHelper.getDownload2("section", id, new HttpHelper.Callback() {
			
			@Override
			public void onSuccess(int statusCode, String result) {
				URL url = new GsonUtil().parseJson(result, URL.class);
				LogUtil.e(TAG, "String.valueOf(url.getUrl()) == " + url.getUrl());
				mediaPlayerPlay(String.valueOf(url.getUrl()));//设置网络播放餐地址
			}
			
			@Override
			public void onFailure(int statusCode, String result) {
				FailureRequest failureRequest = new GsonUtil().parseJson(result, FailureRequest.class);
				Toast(failureRequest != null ? failureRequest.getMsg() : getString(R.string.label_network_error), 2);
			}
		});
	}

	/**
	 * 书籍播放路径
	 * @param netUrl
	 */
	private void mediaPlayerPlay(String netUrl) {
		if (mediaPlayer == null) {//服务已销毁,播放器已释放
			return;
		}
		// setDataSource is only legal on an idle player. On IllegalStateException the player is
		// rebuilt with the three listeners and the same URL is retried. An IOException is only
		// logged, so nothing plays.
		try {
			mediaPlayer.setDataSource(netUrl);
			mediaPlayer.prepareAsync();//方法中会调用onPrepare()
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e(TAG, "IllegalStateException === ");
			mediaPlayer.release();
			mediaPlayer = null;
			// 第一次直接实例化MediaPlayer,后续需要先release()，再实例化,否则出现异常：
			// java.lang.IllegalStateException
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(mOnPreparedListener);
			mediaPlayer.setOnErrorListener(mOnErrorListener);
			mediaPlayer.setOnCompletionListener(mOnCompletionListener);
			mediaPlayerPlay(netUrl);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


    /**
     * Each method forwards to the service method of the same name. Calls from another process
     * arrive on a binder thread, so those methods can run off the main thread.
     */
    private IPlayerService.Stub mBinder = new IPlayerService.Stub() {
        PlayerService mService = PlayerService.this;
        @Override
        public void playSection(int position, int offset, int bookId)
                throws RemoteException {
            mService.playSection(position,offset, bookId);
        }

        @Override
        public void playDownloadSection(int position, int sectionId, boolean isFree)
        		throws RemoteException {
            mService.playDownloadSection(position, sectionId, isFree);
        }

        @Override
        public void playSecondSection() throws RemoteException{
            mService.playSecondSection();
        }

        @Override
        public void playLive() throws RemoteException {
            mService.playLive();
        }

		@Override
		public void playEvent(String url) throws RemoteException {
			mService.playEvent(url);
		}

		@Override
        public void play(int offset) throws RemoteException {
            mService.play(offset);
        }

        @Override
        public void pause()  throws RemoteException{
            mService.pause();;
        }

        @Override
        public int getDuration()  throws RemoteException{
            return mService.getDuration();
        }

        @Override
        public  int getSeekPosition() throws RemoteException{
            return mService.getSeekPosition();
        }
        @Override
        public int getCurrentPosition()  throws RemoteException{
            return mService.getCurrentPosition();
        }

        @Override
        public int getCurrentLivePosition()  throws RemoteException{
            return mService.getCurrentLivePosition();
        }

        @Override
        public String getSectionTitle()  throws RemoteException{
            return mService.getSectionTitle();
        }


        @Override
        public boolean isPlaying()  throws RemoteException{
            return mService.isPlaying();
        }

        @Override
        public void next()  throws RemoteException{
            mService.next();
        }

        @Override
        public void pre()  throws RemoteException{
            mService.pre();
        }

        @Override
        public void seekTo(int offset) throws RemoteException {
            mService.seekTo(offset);
        }

        @Override
        public void replay()  throws RemoteException{
            mService.replay();
        }

        @Override
        public int getTotalSectionSize()  throws RemoteException{
            return mService.getTotalSectionSize();
        }

        @Override
        public void clearData()  throws RemoteException{
        	mService.clearData();
        }

        @Override
        public void clearAndRefreshData()  throws RemoteException{
        	mService.clearAndRefreshData();
        }
    };

    private class ExitRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sends a TOAST1 broadcast with isFinish true and no message.
			sendBroadcastToast(true, null);
		}
	}
    private class PlayRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1, which is still passed to getDownload.
			int sectionId = intent.getIntExtra("sectionId", -1);
			getDownload(sectionId);
		}
	}

    private class CancleRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "取消购买后，刷新界面");
			// Steps back one chapter and reselects it; from index 0 it stays at 0. Example: index
			// 3 becomes 2, and that section is broadcast with the list.
			if(mSectionsBeenList.size() != 0){
				if (currentPosition > 0) {
					currentPosition = --currentPosition;
				}
				mSectionsBean = mSectionsBeenList.get(currentPosition);
				sendBroadcastRefresh();
			}
		}

	}
    private class BuyRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "购买重新获取数据");
			// Reloads the book, waits one second, broadcasts the list, then restarts the current
			// chapter from offset 0 on this worker thread.
			new Thread(){
				public void run() {
					getData();
					try {
						sleep(1000);
						sendBroadcastRefresh();
						playSection(currentPosition, 0, mBookId);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                };
			}.start();
		}
	}
    private class LoginRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "登陆重新获取数据");
			// Reloads the book after login and broadcasts the list one second later.
			new Thread(){
				public void run() {
					getData();
					try {
						sleep(1000);
						sendBroadcastRefresh();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                };
			}.start();
		}

	}
    /**
     * 释放接收电话广播
     */
    private class PauseRecevier extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a playing player is paused, so an already paused one does not save progress
			// again.
			if(mediaPlayer != null && mediaPlayer.isPlaying()){//暂停播放
				pause();
			}
		}
    }
    /**
     * 当章节添加删除时,更新数据
     */
	private class RefreshDataRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "刷新数据");
			// Only the list is cleared; the next playSection reloads the book.
			clearData();
		}

	}


}
