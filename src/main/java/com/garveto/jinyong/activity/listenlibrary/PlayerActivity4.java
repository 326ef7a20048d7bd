/*
 * Drives the audiobook player screen for one book: it binds to PlayerService, sends it a play
 * command chosen by the "action" extra, and mirrors the service's position, duration and play
 * state in the seek bar, labels and buttons. The section list comes from a completion broadcast,
 * which triggers refresh(); refresh then starts a one-second ProgressTask whose messages the
 * handler uses to move the seek bar and count down the sleep timer. A separate broadcast reloads
 * the scrolling comment (danmaku) overlay for the new section, fetched over HTTP and parsed with
 * the AcFun loader. The static fields mCheckedId, mTimerNumber and timers hold the sleep-timer
 * state, so they outlive any single instance of this screen. Book title and icon are kept in a
 * per-book SharedPreferences file, so a "second" entry can redraw them without new extras.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.data.BookmarkActivity;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.NetworkHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.utils.Action;
import com.garveto.jinyong.utils.CommentSoftUtils;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil2;
import com.garveto.jinyong.utils.LogUtil;
import com.garveto.jinyong.view.CircleView;

import java.io.IOException;
import java.io.Serializable;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActivity4 extends BaseActivity {

	@ViewInject(R.id.player_progress)
	private SeekBar player_progress;

	@ViewInject(R.id.player_length)
	private TextView player_length;
	@ViewInject(R.id.player_offset)
	private TextView player_offset;
	@ViewInject(R.id.iv_play_next)
	private ImageView iv_play_next;
	@ViewInject(R.id.btn_play)
	private ImageView btn_play;
	@ViewInject(R.id.iv_play_prev)
	private ImageView iv_play_prev;
	@ViewInject(R.id.iv_next_5s)
	private ImageView iv_next_5s;
	@ViewInject(R.id.iv_pre_5s)
	private ImageView iv_pre_5s;
	@ViewInject(R.id.tv_danmu)
	private TextView tv_danmu;
	@ViewInject(R.id.cv_book_icon)
	private CircleView cv_book_icon;
	@ViewInject(R.id.tv_play_title)
	private TextView tv_play_title;
	// 弹幕
	@ViewInject(R.id.book_danmu)
	private IDanmakuView book_danmu;
	@ViewInject(R.id.tv_play_dan)
	private TextView tv_play_dan;
	@ViewInject(R.id.tv_play_list)
	private TextView tv_play_list;
	@ViewInject(R.id.tv_play_timing)
	private TextView tv_play_timing;
	@ViewInject(R.id.ll_comment)
	private LinearLayout ll_comment;
	@ViewInject(R.id.et_comment)
	private EditText et_comment;

	/**
	 * Danmaku settings built in initDanMu(); addDanmaku() uses its factory, so it must have been
	 * created by a danmaku broadcast before a comment is sent.
	 */
	private DanmakuContext mContext;
	/**
	 * Parser of the current section's danmaku; addDanmaku() reads its displayer density for text
	 * size.
	 */
	private BaseDanmakuParser mParser;
	private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

		@Override
		public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {

		}

		@Override
		public void releaseResource(BaseDanmaku danmaku) {
			// 相当于onDestroy
		}
	};

	/**
	 * Sleep-timer countdown thread, static so a later instance can cancel a timer scheduled by an
	 * earlier one.
	 */
	private static Timer timers;
	private static String TAG = PlayerActivity4.class.getSimpleName();;
	private IPlayerService service;
	/**
	 * One-second UI refresh timer, recreated on each refresh() and cancelled in onPause().
	 */
	private Timer timer = null;
	public ProgressDialog dialog = null;
	private boolean isLoadSections = true;
	public static int mCheckedId;// 定时的按钮 id，根据这个值定时多长时间
	/**
	 * Seconds left on the sleep timer, decremented once per second by the task in setTimers() and
	 * shown by the handler while above zero.
	 */
	private static int mTimerNumber;
	private int position;
	/**
	 * Start offset in seconds; the danmaku seek multiplies it by 1000 to get milliseconds.
	 */
	private int offset;
	public static final String BOOKMESS = "BookMess";
	private int bookId;
	private String mAction;
	private int sectionId;
	/**
	 * Per-book preferences named "BookMess" plus the book id, holding icon, title and total size.
	 */
	private SharedPreferences mSp;
	private List<SectionEntity> mSection_list;
	private BookDetialTo mDetials2;
	private int mHas_purchased;
	/**
	 * Section index last read from the service; MyReceiver compares against it before refresh()
	 * overwrites it.
	 */
	private int mCurrentPosition;
	private boolean mIs_free;
	private String mSectionTitle;
	private MyReceiver myReceiver;
	private MyDanmaReceiver myDanmaReceiver;
	private MyFinishReceiver myToastReceiver;
	/**
	 * Cleared after the first danmaku seek, so a reload for a later section starts without that
	 * seek and keeps its danmaku before the offset.
	 */
	private boolean isFirst = true;// 第一次到获取服务get到弹幕时跳到某个时间点
	private boolean sectionIdChanged = false;
	private int bookTotalSize;

	public static final String DESTORY = "com.garveto.jinyong.DESTORY";

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_player2;
	}

	@Override
	public void setTitleBar() {
		showBackButton(2);
	}

	@Override
	public void initialize(Bundle savedInstanceState) {

		// Sends the DESTORY broadcast before any setup; this class registers no receiver for it,
		// so only receivers elsewhere react.
		Intent intent = new Intent();
		intent.setAction(DESTORY);
		sendBroadcast(intent);

		// DM 版本去掉弹幕view
		if (FlavorUtil.isDM()) {
			tv_danmu.setVisibility(View.GONE);
			tv_play_dan.setVisibility(View.GONE);
			book_danmu.setVisibility(View.INVISIBLE);
			cv_book_icon.stop();
		}

		// Loading dialog shown while a section is being opened; refresh() and the finish broadcast
		// dismiss it.
		dialog = new ProgressDialog(this, 5);
		dialog.setTitle(R.string.dialog_title);
		dialog.setMessage(getString(R.string.dialog_loading));
		dialog.setCanceledOnTouchOutside(false);

		mSection_list = new ArrayList<SectionEntity>();
		mAction = getIntent().getStringExtra("action");
		bookId = getIntent().getIntExtra("bookid", 0);
		// Each book gets its own preferences file, e.g. book id 12 uses "BookMess12".
		String spName = BOOKMESS + bookId;
		mSp = getSharedPreferences(spName, MODE_PRIVATE);

		SharedPreferences.Editor editor = mSp.edit();
		LogUtil.e(TAG, "mAction == " + mAction);
		// A fresh start ("start" or "download") carries the book's extras; "second" reuses what
		// the service and the stored preferences already hold.
		if ("start".equals(mAction) || "download".equals(mAction)) {
			LogUtil.e("TAG", "start ======");
			position = getIntent().getIntExtra("position", 0);
			offset = getIntent().getIntExtra("offset", 0);
			String book_icon = getIntent().getStringExtra("book_icon");
			String book_title = getIntent().getStringExtra("book_title");
			int book_totle_size = getIntent().getIntExtra("book_totle_size", 0);
			// Clearing first drops values left from an earlier session of this book before the new
			// extras are written.
			editor.clear();
			editor.putString("book_icon", book_icon);
			editor.putString("book_title", book_title);
			editor.putInt("book_totle_size", book_totle_size);
			editor.commit();

			// 判断之前是不是有定时播放，有定时的话先清除定时
			if (mCheckedId == 100 && mTimerNumber > 0) {
				// Only a running end-of-section timer is reset here; a fixed-minute timer chosen
				// earlier keeps counting into the new book.
				mCheckedId = 0;
				mTimerNumber = 0;
				if (timers != null) {
					timers.cancel();
					timers = null;
				}
			}

		} else if ("second".equals(mAction)) {

		}

		// The static action is set before binding so the service reads the right mode when the
		// connection arrives.
		PlayerService.mAction = mAction;
		bindServices();
		// 注册播放器相关的广播
		registBrodacast();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 注册播放结束时的广播
	 */
	private void registBrodacast() {
		// All three receivers are unregistered in onDestroy(); the filters use the service's
		// "1"-suffixed actions.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garveto.jinyong.OPEN_COMPLETION1");
		registerReceiver(myReceiver, filter);
		// 加载弹幕的通知
		myDanmaReceiver = new MyDanmaReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.garveto.jinyong.ADD_DANMA1");
		registerReceiver(myDanmaReceiver, filter2);

		myToastReceiver = new MyFinishReceiver();
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("com.garveto.jinyong.TOAST1");
		registerReceiver(myToastReceiver, filter3);

	}

	/**
	 * 绑定services
	 */
	private void bindServices() {
		LogUtil.e(TAG, "绑定服务");
		Intent intent = new Intent(this, PlayerService.class);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
		// Binding alone would tie the service to this screen; starting it as well keeps it running
		// after onDestroy() unbinds.
		startService(intent);
	}

	/**
	 * Cleared by onDestroy() after unbinding so a second onDestroy() pass cannot unbind twice.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder iBinder) {
			LogUtil.e(TAG, "服务连接成功=====");
			// Wraps the binder in the AIDL proxy; every later call goes through it and may throw
			// RemoteException.
			service = IPlayerService.Stub.asInterface(iBinder);
			try {
				if (service != null) {
					// "start" and "download" play the chosen section from the stored offset,
					// showing the dialog until refresh() dismisses it.
					if ("start".equals(mAction) || "download".equals(mAction)) {

						if (!dialog.isShowing()) {
							dialog.show();
						}
						service.playSection(position, offset, bookId);
						Log.e(TAG, "播放");
					} else if ("second".equals(mAction)) {
						// For "second" the position read is discarded; playSecondSection() then
						// resumes the service's current section.
						service.getSeekPosition();
						service.playSecondSection();
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	// 弹幕
	private void initDanMu() {
		// Rebuilt on each danmaku broadcast, so settings apply again to every newly loaded
		// section.
		mContext = DanmakuContext.create();
		HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
		maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 8); // 滚动弹幕最大显示8行
		maxLinesPair.put(BaseDanmaku.TYPE_FIX_TOP, null); // 顶部弹幕不限制行数
		maxLinesPair.put(BaseDanmaku.TYPE_FIX_BOTTOM, 8); // 底部弹幕最大显示8行
		// 设置是否禁止重叠
		HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
		overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_LR, true);
		overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
		overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_BOTTOM, true);
		// Stroke outline width 3, scroll speed 1.5 times the default, text scaled by 1.2, and
		// duplicate merging turned off.
		mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
				.setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.5f)
				.setScaleTextSize(1.2f)
				.setCacheStuffer(new SimpleTextCacheStuffer(), mCacheStufferAdapter)
				.setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair);
	}

	private void getDanMaData() {
		// Offline (status -1) skips the request entirely, leaving the previously released view
		// with nothing prepared.
		if (NetworkHelper.getInstance(this).getStatus() == -1) {
			return;
		}
		new AsyncTask<Void, Void, JSONArray>() {
			@Override
			protected JSONArray doInBackground(Void... params) {
				// Fetches the barrage list for the current sectionId; the second argument is
				// passed through as -1.
				HttpRequestBase get = HttpHelper.getBookBarrage(sectionId, -1);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				String result = null;
				JSONArray jsonArray = null;
				try {
					HttpResponse response = httpClient.execute(get);
					result = EntityUtils.toString(response.getEntity(), "utf-8");
					JSONObject jsonObject = new JSONObject(result);

					// optJSONArray yields null when "danmus" is absent, and any IO or JSON error
					// also leaves jsonArray null.
					jsonArray = jsonObject.optJSONArray("danmus");
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs on success and failure so the client's connections are released either
					// way.
					httpClient.getConnectionManager().shutdown();
				}

				return jsonArray;
			}

			@Override
			protected void onPostExecute(JSONArray result) {
				// Only the first load applies the start offset to the parser; later section
				// changes parse from zero once isFirst is cleared.
				mParser = PlayerActivity4.this.createParser(result, isFirst ? offset : 0);
				if (book_danmu != null) {

					book_danmu.showFPS(false);
					book_danmu.enableDanmakuDrawingCache(true);
					// Preparation is asynchronous; playback starts in the callback's prepared(),
					// not here.
					book_danmu.prepare(mParser, mContext);
					book_danmu.setCallback(getDanMuCallback());
				}
			}
		}.execute();

	}

	private DrawHandler.Callback getDanMuCallback() {
		return new DrawHandler.Callback() {
			@Override
			public void updateTimer(DanmakuTimer timer) {

			}

			@Override
			public void drawingFinished() {

			}

			@Override
			public void danmakuShown(BaseDanmaku danmaku) {
			}

			@Override
			public void prepared() {
				// Starts the overlay first, then seeks it to match the audio position on the first
				// load only.
				book_danmu.start();
				try {
					// With offset 90 seconds the overlay jumps to 90000 ms, lining comments up
					// with the audio.
					if ("start".equals(mAction) && book_danmu.isPrepared() && isFirst) {
						book_danmu.seekTo((long) (offset * 1000));
						isFirst = false;
					} else if ("download".equals(mAction) && book_danmu.isPrepared() && isFirst) {
						book_danmu.seekTo((long) (offset * 1000));
						isFirst = false;
					} else if ("second".equals(mAction) && book_danmu.isPrepared() && isFirst
							&& service != null) {
						// In "second" mode the service's own position, already in milliseconds, is
						// the target.
						book_danmu.seekTo((long) service.getSeekPosition());
						isFirst = false;
					}
					// Keeps the overlay still when the service is idle in play mode 1, so comments
					// do not scroll over paused audio.
					if ("second".equals(mAction) && PlayerService.mPlayModle == 1
							&& service != null && !service.isPlaying()) {
						book_danmu.pause();
					}
					// The stored preference defaults to showing; hiding is applied only after the
					// view is prepared.
					boolean isShowDanmu = SPUtils.getInstance(PlayerActivity4.this).getBoolean(
							"DANMU_SHOW", true);
					if (isShowDanmu == false && book_danmu.isPrepared()) {
						book_danmu.hide();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		};
	}

	private BaseDanmakuParser createParser(JSONArray result, long offsets) {

		// A null result from the fetch still gets a working parser, but one with an empty danmaku
		// set.
		if (result == null) {
			return new BaseDanmakuParser() {

				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
		}

		ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);

		try {
			// A load failure is only logged, and parsing continues with whatever data source the
			// loader holds.
			loader.load(result);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
		BaseDanmakuParser parser = new AcFunDanmakuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		((AcFunDanmakuParser) parser).setNowOffset(offsets);
		parser.load(dataSource);
		return parser;

	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.e(TAG, "onResume ========= ");
		// While paused, the overlay is resumed only if PlayerService reports playback, so
		// returning to the screen does not scroll comments over silent audio.
		if (!FlavorUtil.isDM()) {
			if (book_danmu != null && book_danmu.isPrepared()) {
				if (book_danmu.isPaused()) {
					if (PlayerService.isPlay == false) {
						book_danmu.pause();
					} else {
						book_danmu.resume();
					}
				}
			}

		}
		// Title and icon come from the per-book preferences, so a "second" entry shows the values
		// stored by the last start.
		String book_title = mSp.getString("book_title", "金庸听书");
		setTitleText(book_title, 0);
		if (!FlavorUtil.isDM()) {
			showMoreButton(getMenuClickListener());
		} else {
			showMarksButton(getMarkClickListener());
		}
		String book_icon = mSp.getString("book_icon", "");

		Glide.with(this).load(book_icon).asBitmap().placeholder(R.drawable.icon). //
				into(cv_book_icon);
		// Restarts the progress timer cancelled in onPause(), but only once the service is bound
		// and the section list has arrived.
		if (service != null) {
			refresh();
		}
	}

	public void setOnSectionPositionChanged(OnSectionPositionChanged onSectionPositionChanged) {
		this.onSectionPositionChanged = onSectionPositionChanged;
	}

	@Override
	public void update(java.util.Observable observable, Object data) {
		try {
			if (service != null) {
				// Shows the pause icon while the service plays and the play icon otherwise, with
				// matching spoken descriptions.
				if (service.isPlaying()) {
					btn_play.setImageResource(R.drawable.ic_pause);
					btn_play.setContentDescription("暂停");
				} else {
					btn_play.setImageResource(R.drawable.ic_play);
					btn_play.setContentDescription("播放");
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public View.OnClickListener getMarkClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// 检查登录
				if (MyApplication.checkLogin2(PlayerActivity4.this)) {
					intent.setClass(PlayerActivity4.this, BookmarkActivity.class);
					startActivity(intent);
				}
			}
		};
	}

	public View.OnClickListener getMenuClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MoreActivity moreActivity = new MoreActivity(PlayerActivity4.this);
				Intent intent = new Intent(PlayerActivity4.this, moreActivity.getClass());
				intent.putExtra("tag", 1);
				intent.putExtra("bookId", bookId);
				// Picks a section id for the share screen: the second section if free, else the
				// first if free, else 0; e.g. a free first section with a paid second one sends
				// the first's id.
				if (mSection_list.size() > 1 && mSection_list.get(1).is_free()) {
					intent.putExtra("sectionId", mSection_list.get(1).getId());
				} else if (mSection_list.size() != 0 && mSection_list.get(0).is_free()) {
					intent.putExtra("sectionId", mSection_list.get(0).getId());
				} else {
					intent.putExtra("sectionId", 0);
				}
				// 分享文字
				intent.putExtra("massage", mSp.getString("book_title", "金庸听书"));
				intent.putExtra("imagePath", mSp.getString("book_icon", ""));
				startActivity(intent);

			}
		};
	}

	/**
	 * One handler for all injected click targets, dispatched by view id in the switch below.
	 */
	@OnClick({ 2131624221, 2131624230, 2131624222, 2131624229, 2131624231, 2131624220, 2131624219,
			2131624215, 2131624216, 2131624552, 2131624217, 2131624232, 2131624228 })
	public void onClickListener(View view) {
		switch (view.getId()) {

		case R.id.tv_danmu:
			// Flips the stored show flag; isShowDanmu() then applies it to the view and returns
			// the new button label.
			boolean isShowDanmu = SPUtils.getInstance(PlayerActivity4.this).getBoolean("DANMU_SHOW",
					true);
			if (isShowDanmu) {
				SPUtils.getInstance(PlayerActivity4.this).update("DANMU_SHOW", false);
			} else {
				SPUtils.getInstance(PlayerActivity4.this).update("DANMU_SHOW", true);
			}
			tv_danmu.setText(isShowDanmu());
			break;
		// Tapping the overlay closes the comment input.
		case R.id.book_danmu:
			CommentSoftUtils.hideCommentView(PlayerActivity4.this, ll_comment, null);
			break;
		case R.id.tv_play_list:// 列表
			showSectionList();
			break;
		case R.id.tv_play_dan:// 弹幕
			et_comment.setHint(R.string.send_barrage);
			// Offline, only a toast is shown and the input stays closed.
			if (NetworkHelper.getInstance(PlayerActivity4.this).getStatus() == -1) {
				Toast.makeText(PlayerActivity4.this, R.string.net_toast, Toast.LENGTH_SHORT).show();
			} else {
				CommentSoftUtils.showCommentView(PlayerActivity4.this, ll_comment, et_comment);
			}
			break;

		case R.id.tv_play_tap:// 书签
			// A missing token asks for login instead of sending the bookmark.
			if (MyApplication.getToken() == null) {
				showLoginAlert();
			} else {

				try {
					LogUtil.e("playactivity", "sectionId == " + sectionId);
					LogUtil.e("playactivity", "service.getSeekPosition() / 1000 == "
							+ service.getSeekPosition() / 1000);
					// The service position is in milliseconds; the bookmark stores whole seconds,
					// e.g. 125400 ms becomes 125.
					HttpHelper.addBookmark(sectionId, service.getSeekPosition() / 1000,
							getBookmarkRequestCallBack());
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
			break;
		case R.id.tv_play_time:// 定时
			Intent intent = new Intent(this, TimerActivity.class);
			// Request code 1 returns the chosen sleep-timer option to onActivityResult().
			startActivityForResult(intent, 1);
			break;
		case R.id.iv_pre_5s:// 后退5s
			pre_5s();
			break;
		case R.id.iv_play_prev:// 前单元
			// The dialog stays up until the next section's completion broadcast leads refresh() to
			// dismiss it.
			dialog.show();
			try {
				if (service != null) {
					service.pre();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_play:// 播放
			btn_play_state();
			break;
		case R.id.iv_play_next:// 后单元
			dialog.show();

			try {
				if (service != null) {
					service.next();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case R.id.iv_next_5s:// 快进5s
			nest_5s();
			break;
		// Sends whatever text is in the comment box, with the empty check done in
		// reportBookBarrage().
		case R.id.btn_commit:
			String barrage = et_comment.getText().toString();
			reportBookBarrage(barrage);
			break;
		default:
			break;
		}
	}

	private void nest_5s() {
		if (service != null) {
			try {
				// Seek bar progress is in milliseconds, so this adds 5000; no bounds are applied
				// here, so the raw sum goes to the service.
				service.seekTo(player_progress.getProgress() + 5 * 1000);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void pre_5s() {
		if (service != null) {
			try {
				// Subtracts 5000 ms from the bar's progress; near the start this can pass a
				// negative value, e.g. 3000 gives -2000.
				service.seekTo(player_progress.getProgress() - 5 * 1000);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void reportBookBarrage(String barrage) {
		// Only an exactly empty string is rejected; whitespace-only text is sent.
		if ("".equals(barrage)) {
			Toast.makeText(this, R.string.dialog_message_talk_space, Toast.LENGTH_SHORT).show();
		} else {
			if (MyApplication.checkLogin(this)) {
				try {
					CommentSoftUtils.hideCommentView(PlayerActivity4.this, ll_comment, et_comment);
					// Milliseconds from the service, sent to the server divided by 1000 as
					// seconds.
					currentOffset = service.getSeekPosition();
					HttpHelper.addBookBarrage(sectionId, currentOffset / 1000, barrage,
							getBarrageRequestCallBack());
					// The comment is drawn locally right away instead of waiting for the server
					// response.
					addDanmaku(false, barrage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void addDanmaku(boolean islive, String barrage) {
		// Right-to-left scrolling type; the factory result and the view are both checked before
		// use.
		BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
		if (danmaku == null || book_danmu == null) {
			return;
		}
		danmaku.text = barrage;
		danmaku.padding = 5;
		danmaku.priority = 0; // 可能会被各种过滤器过滤并隐藏显示
		danmaku.isLive = islive;
		// Scheduled 1200 ms ahead of the overlay clock so it enters shortly after sending rather
		// than at the current instant.
		danmaku.time = book_danmu.getCurrentTime() + 1200;
		// Size scales with screen density, e.g. density 2.0 gives 25 * 1.4 = 35.
		danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
		danmaku.textColor = Color.RED;
		danmaku.textShadowColor = Color.WHITE;
		danmaku.borderColor = Color.TRANSPARENT;
		book_danmu.addDanmaku(danmaku);
	}

	public HttpHelper.Callback getBarrageRequestCallBack() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String result) {
				CommentSoftUtils.hideCommentView(PlayerActivity4.this, ll_comment, et_comment);

			}

			@Override
			public void onFailure(int statusCode, String result) {
				// When offline a network toast is shown; otherwise the server's message is parsed
				// from the body, with a generic text if parsing yields null.
				if (NetworkHelper.getInstance(PlayerActivity4.this).getStatus() == -1) {
					Toast.makeText(PlayerActivity4.this, R.string.net_toast, Toast.LENGTH_SHORT).show();
				} else {
					FailureRequest failureRequest = new GsonUtil2()
							.parseJson(result, FailureRequest.class);
					Toast.makeText(PlayerActivity4.this, failureRequest != null ? failureRequest.getMsg() : getString(R.string.net_go_out), Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}

	/**
	 * Last position, in milliseconds, at which a comment was sent.
	 */
	private int currentOffset;

	private void showSectionList() {
		// The list is empty until the completion broadcast has delivered it, so the list screen
		// cannot open before then.
		if (mSection_list.size() != 0) {
			ListViewActivity.mApplication = application;
			Intent intent = new Intent(this, ListViewActivity.class);
			intent.putExtra("position", mCurrentPosition);
			intent.putExtra("bookid", bookId);
			intent.putExtra("book_icon", mSp.getString("book_icon", ""));
			intent.putExtra("book_title", mSp.getString("book_title", "金庸听书"));
			intent.putExtra("book_total_size", mSp.getInt("book_totle_size", 0));
			Bundle bundle = new Bundle();
			// The whole list travels as one serializable extra; request code 2 returns the picked
			// section.
			bundle.putSerializable("SECTIONS", (Serializable) mSection_list);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
		} else {
			Toast.makeText(this, "书籍信息为空", Toast.LENGTH_SHORT).show();
		}
	}

	private void btn_play_state() {
		try {
			if (service != null) {
				// A playing service is paused: the icon and overlay stop, and an end-of-section
				// sleep timer is cancelled because its count is tied to playback.
				if (service.isPlaying()) {
					btn_play.setImageResource(R.drawable.ic_pause);
					btn_play.setContentDescription("暂停");
					if (!FlavorUtil.isDM()) {
						cv_book_icon.stop();
						if (book_danmu != null) {
							book_danmu.pause();
						}
					}
					service.pause();
					if (timers != null) {
						if (mCheckedId == 100) {
							timers.cancel();
							timers = null;
						}
					}
				} else {
					btn_play.setImageResource(R.drawable.ic_play);
					btn_play.setContentDescription("播放");
					if (!FlavorUtil.isDM()) {
						cv_book_icon.start();
						if (book_danmu != null) {
							book_danmu.resume();
						}
					}
					// Progress 0 reopens the current section from the start; any other position
					// resumes from where it stopped.
					if (player_progress.getProgress() == 0) {
						service.playSection(service.getCurrentPosition(), 0, bookId);
					} else {
						service.replay();
					}
					if (mCheckedId == 100) {
						// Remaining seconds plus one, e.g. duration 600000 ms at 150000 ms gives
						// 450 + 1 = 451.
						mTimerNumber = (service.getDuration() - service.getSeekPosition()) / 1000 + 1;
						setTimers();
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private HttpHelper.Callback getBookmarkRequestCallBack() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String result) {

				Toast.makeText(PlayerActivity4.this, R.string.dialog_bookmark_success,
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onFailure(int statusCode, String result) {
				if (NetworkHelper.getInstance(PlayerActivity4.this).getStatus() == -1) {
					Toast.makeText(PlayerActivity4.this, R.string.net_toast, Toast.LENGTH_SHORT).show();
				} else {
					FailureRequest failureRequest = new GsonUtil2()
							.parseJson(result, FailureRequest.class);
					LogUtil.e("playactivity", "failureRequest.getMsg() == "
							+ (failureRequest != null ? failureRequest.getMsg() : null));
					Toast.makeText(PlayerActivity4.this, failureRequest != null ? failureRequest.getMsg() : getString(R.string.net_go_out), Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}

	public SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener() {
		return new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek; programmatic setProgress() from the handler only updates
				// labels.
				if (fromUser) {
					try {
						if (service != null) {
							service.seekTo(progress);
							if (mCheckedId == 100) {
								// Recomputed after a drag without the +1 used elsewhere, so it is
								// one second lower than the same position gives in
								// btn_play_state().
								mTimerNumber = (service.getDuration() - service.getSeekPosition()) / 1000;
							}
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// 设置跳转到响应的弹幕
					if (!FlavorUtil.isDM() && book_danmu != null && book_danmu.isPrepared()
							&& NetworkHelper.getInstance(PlayerActivity4.this).getStatus() != -1) {
						// The overlay follows the drag only when prepared and online, using the
						// same millisecond value.
						book_danmu.seekTo((long) progress);
					}
				}
				// Elapsed time on the left and remaining time, prefixed "- ", on the right.
				player_offset.setText(StringHelper.formatTime(progress / 1000));
				player_length.setText("- "
						+ StringHelper.formatTime((seekBar.getMax() - progress) / 1000));

				CharSequence currTimetext = player_offset.getText();
				CharSequence endTimetext = player_length.getText();
				// The indices assume the formatted text is mm:ss; the remaining label is shifted
				// by two for its "- " prefix, e.g. "- 12:34" gives minutes "12" and seconds "34".
				CharSequence playedFen = currTimetext.subSequence(0, 2);
				CharSequence playedMiao = currTimetext.subSequence(3, 5);
				CharSequence endFen = endTimetext.subSequence(2, 4);
				CharSequence endMiao = endTimetext.subSequence(5, 7);
				player_offset.setContentDescription("已经播放" + playedFen + "分" + playedMiao + "秒");
				player_length.setContentDescription("还剩" + endFen + "分" + endMiao + "秒");
				// The combined seek bar description is refreshed only when neither remaining
				// minutes nor seconds read "00".
				if (!"00".equals(endFen) && !"00".equals(endMiao)) {
					seekBar.setContentDescription("已经播放" + playedFen + "分" + playedMiao + "秒还剩" + endFen + "分" + endMiao
						+ "秒");
				}
			
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Overlay and spinning icon stop while the screen is hidden; onResume() decides whether to
		// resume them.
		if (!FlavorUtil.isDM()) {
			if (book_danmu != null && book_danmu.isPrepared()) {
				book_danmu.pause();
			}
			cv_book_icon.stop();
		}
		// Stops UI ticks while in the background; the sleep-timer thread keeps running since it is
		// separate.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The overlay is released and nulled so later callbacks skip it through their null checks.
		if (!FlavorUtil.isDM()) {
			if (book_danmu != null) {
				book_danmu.release();
				book_danmu = null;
			}
		}
		// Unbinding leaves the started service running.
		if (conn != null) {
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
		// Drops queued progress ticks so none reach views after teardown.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Only RESULT_OK results are handled; cancelled screens leave the timer and section
			// unchanged.
			switch (requestCode) {
			case 1:
				// 获取时间
				mCheckedId = data.getIntExtra("checkedId", 0);
				// Any running sleep timer is replaced by the new choice.
				if (timers != null) {
					timers.cancel();
					timers = null;
				}
				// Option 100 means stop at the end of the current section, so the count is the
				// time left in it.
				if (mCheckedId == 100) {
					try {
						if (service != null) {
							mTimerNumber = (service.getDuration() - service.getSeekPosition()) / 1000 + 1;
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					// Any other option is minutes, e.g. 30 gives 1800 seconds; 0 gives 0 and
					// setTimers() then schedules nothing.
					mTimerNumber = mCheckedId * 60;
				}
				setTimers();
				break;
			case 2: {
				// These locals shadow the fields; only the offset field is updated here.
				int position = data.getIntExtra("sectionPosition", 0);
				int sectionId = data.getIntExtra("sectionId", 0);
				offset = data.getIntExtra("offset", 0);
				try {
					if (service != null) {
						// The action for the picked section is recomputed and pushed to the
						// service before playing it.
						String action = Action.getAction(PlayerActivity4.this, sectionId);
						mAction = action;
						PlayerService.mAction = mAction;
						service.playSection(position, offset, bookId);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
				break;
			default:
				break;
			}
		}

	}

	private void setTimers() {
		// With mCheckedId 0 no timer runs, so the handler hides the countdown.
		if (mCheckedId != 0) {
			timers = new Timer();
			// The period is 60 * 1000 / 60 = 1000 ms, so mTimerNumber drops by one each second
			// until it reaches zero and the timer cancels itself.
			timers.schedule(new TimerTask() {
				@Override
				public void run() {
					if (mTimerNumber <= 0) {
						timers.cancel();
						timers = null;
					} else {
						mTimerNumber--;
					}
				}
			}, 0, 60 * 1000 / 60);
		}
	}

	/**
	 * Callback fired with the new section index and book id when the service moves to another
	 * section.
	 */
	public interface OnSectionPositionChanged {
		public void sectionPositionChanged(int position, int bookId);
	}

	/**
	 * Static, so the listener stays set across instances until replaced.
	 */
	public static OnSectionPositionChanged onSectionPositionChanged;

	private void refresh() {
		try {
			// Needs both a bound service and a delivered section list, since it indexes the list
			// with the service's position.
			if (service != null && mSection_list.size() != 0) {
				mCurrentPosition = service.getCurrentPosition();
				// The service's position must be a valid index into the list, or get() throws.
				sectionId = mSection_list.get(mCurrentPosition).getId();
				LogUtil.e(TAG, "service.getDuration() == " + service.getDuration());
				LogUtil.e(
						TAG,
						"mSection_list.get(mCurrentPosition).getLength() == "
								+ mSection_list.get(mCurrentPosition).getLength());
				player_progress.setMax(service.getDuration());
				player_progress.setProgress(service.getSeekPosition());
				player_progress.setOnSeekBarChangeListener(getOnSeekBarChangeListener());
				// The index is printed with two digits, e.g. position 3 shows "第03章" followed by
				// the title.
				tv_play_title.setText(String.format("第%02d章 %s", mCurrentPosition,
						service.getSectionTitle()));

				if (service.isPlaying()) {
					btn_play.setImageResource(R.drawable.ic_pause);
					btn_play.setContentDescription("暂停");
					if (!FlavorUtil.isDM()) {
						cv_book_icon.start();
						if (book_danmu != null) {
							book_danmu.resume();
						}
					}
				} else {
					btn_play.setImageResource(R.drawable.ic_play);
					btn_play.setContentDescription("播放");
					if (!FlavorUtil.isDM()) {
						cv_book_icon.stop();
						if (book_danmu != null) {
							book_danmu.pause();
						}
					}
				}

				// 初始化刷新时候判定是否显示弹幕
				tv_danmu.setText(isShowDanmu());

				// With 10 sections, index 0 disables prev, index 9 disables next, and anything
				// between enables both; a single section disables both.
				if (mCurrentPosition <= 0) {
					iv_play_prev.setEnabled(false);
					iv_play_next.setEnabled(mCurrentPosition < service.getTotalSectionSize() - 1);
				} else if (mCurrentPosition >= service.getTotalSectionSize() - 1) {
					iv_play_next.setEnabled(false);
					iv_play_prev.setEnabled(true);
				} else {
					iv_play_prev.setEnabled(true);
					iv_play_next.setEnabled(true);
				}

				// A loaded section ends the loading state started by play, prev or next.
				if (dialog != null) {
					dialog.dismiss();
				}

				if (timer != null) {
					timer.cancel();
				}
				// Cancelling first ensures only one progress timer runs even when refresh()
				// repeats.
				timer = new Timer();
				timer.schedule(new ProgressTask(), 0, 1000);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@NonNull
	private String isShowDanmu() {
		boolean isShowDanmu;
		// Applies the stored flag to a prepared overlay and returns the label for the opposite
		// action: showing gives the close text.
		isShowDanmu = SPUtils.getInstance(this).getBoolean("DANMU_SHOW", true);

		if (book_danmu != null && book_danmu.isPrepared()) {
			if (isShowDanmu) {
				book_danmu.show();
			} else {
				book_danmu.hide();
			}
		}

		return isShowDanmu ? getResources().getString(R.string.close_dan) : getResources().getString(
				R.string.start_dan);
	}

	/**
	 * Handles the service's completion broadcast, which carries the book's section list.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mSection_list == null) {
				mSection_list = new ArrayList<SectionEntity>();
			}
			// The old list is emptied, then the field is replaced with the broadcast's list.
			mSection_list.clear();
			mSection_list = (List<SectionEntity>) intent.getSerializableExtra("section_list");
			try {
				if (service != null) {
					// Compared against the position shown last time, so this must run before
					// refresh() overwrites mCurrentPosition.
					if (onSectionPositionChanged != null
							&& service.getCurrentPosition() != mCurrentPosition) {
						onSectionPositionChanged.sectionPositionChanged(service.getCurrentPosition(),
								bookId);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			refresh();
		}
	}

	/**
	 * Shows an optional message from the service, and closes the screen when isFinish is true.
	 */
	private class MyFinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			if (message != null) {
				Toast.makeText(PlayerActivity4.this, message, Toast.LENGTH_SHORT).show();
			}
			boolean isFinish = intent.getBooleanExtra("isFinish", false);
			// The dialog is dismissed before finishing so it is not left attached to a finished
			// screen.
			if (isFinish) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				finish();
			}
		}
	}

	/**
	 * Reloads the comment overlay whenever the service reports a new section.
	 */
	private class MyDanmaReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!FlavorUtil.isDM()) {
				if (book_danmu != null) {
					// The old overlay is released before a new load, even if the reload is then
					// skipped while offline.
					book_danmu.release();
				}
				// 如果没有网就不加载弹幕
				if (NetworkHelper.getInstance(PlayerActivity4.this).getStatus() != -1) {
					// Updating sectionId here makes getDanMaData() fetch comments for the newly
					// opened section.
					sectionId = intent.getIntExtra("sectionId", 0);
					initDanMu();
					if (book_danmu != null) {
						getDanMaData();
					}
				}
			}
		}
	}

	/**
	 * Runs on the Timer thread, so it only posts message 1 and leaves all view work to the
	 * handler.
	 */
	private class ProgressTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Created in a field initializer, so it runs on the main thread where the activity is built
	 * and can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The bar moves only while PlayerService reports playback.
				if (PlayerService.isPlay) {
					try {
						if (service != null) {
							player_progress.setProgress(service.getSeekPosition());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The countdown label is visible only while seconds remain.
				tv_play_timing.setVisibility(mTimerNumber > 0 ? View.VISIBLE : View.GONE);
				if (mTimerNumber > 0) {
					tv_play_timing.setText(StringHelper.formatTime(mTimerNumber));
				} else if (mCheckedId != 0 && mTimerNumber <= 0) {
					// When the count has reached zero with a timer chosen, the controls switch to
					// the stopped look.
					btn_play.setImageResource(R.drawable.ic_play);
					btn_play.setContentDescription("播放");
					if (!FlavorUtil.isDM()) {
						cv_book_icon.stop();
						if (book_danmu != null) {
							book_danmu.pause();
						}
					}
					// Fixed-minute timers pause the service and reset the choice; option 100
					// leaves mCheckedId at 100 and does not pause here.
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

			// Message 2 shows a connect-and-retry toast and closes the screen.
			if (msg.what == 2) {
				Toast.makeText(PlayerActivity4.this, "请连接网络后重试", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
}
