/*
 * Shows a full-screen splash ad for one ad position id, then finishes with a result code that
 * tells the caller how it ended. The static launchers put the position id and optional styling
 * extras into an Intent, and they skip the launch when this splash is already the top activity.
 * initData asks the server for a plan. On success, setDatas shows the first material image, sets
 * its click target and hands uncached next-round images to a download service; on failure, a
 * random cached image is shown instead. Two timers cooperate: a 2-second fallback CountDownTimer
 * and a 1-second java.util.Timer countdown, which is started by whichever comes first, the
 * fallback finishing or the image load finishing. onDestroy cancels pending work, recycles bitmaps
 * and submits uploadData unless the request failed.
 */
package com.draravio.ad.adsdk.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.BitmapTypeBean;
import com.draravio.ad.adsdk.bean.CommomResponse;
import com.draravio.ad.adsdk.bean.SplashLayoutParamsBean;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.callback.RsGsonCallBack;
import com.draravio.ad.adsdk.listener.ImageLoaderListern;
import com.draravio.ad.adsdk.service.DownLoadService;
import com.draravio.ad.adsdk.ui.base.BaseActivity;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.DensityUtil;
import com.draravio.ad.adsdk.utils.ImageLoaderUtils;
import com.draravio.ad.adsdk.utils.RsFileAsyncUtil;
import com.draravio.ad.adsdk.utils.RsFileUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.draravio.ad.adsdk.utils.RsUtils;
import com.tanwan.httplibs.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RsSplashActivity extends BaseActivity {

    /**
     * Key for the whole SplashLayoutParamsBean parcelable; initData reads it back with
     * getParcelableExtra, and it is null when the caller passed none.
     */
    public static final String SPLASHLAYOUTPARAMS = "SPLASHLAYOUTPARAMS";

    /**
     * Intent key for a drawable resource id used as the bottom image background; the default 0
     * means no background is set.
     */
    public static final String BOTTOMBACKGROUND = "bottomBackground";

    /**
     * Styling keys forwarded to RsWebviewActivity when the ad is clicked; a missing key reads as
     * 0.
     */
    public static final String BARCOLOR = "barcolor";
    public static final String TITLECOLOR = "titlecolor";
    public static final String BACKRES = "backRes";
    /**
     * Result extra key: 0 when the countdown runs out, 1 on a tap of the close area or the count
     * text, 2 after an ad click.
     */
    public static final String CLOSE = "close";

    private static final String POSID = "posid";

    /**
     * Seconds left, decremented by the Timer thread. Starting at 6, the text shows 5, 4, 3, 2, 1
     * and the splash finishes when it reaches 0, about 6 seconds after startTime, because the
     * first tick comes after a 1000 ms delay.
     */
    protected int timeCount = 6;
    /**
     * Report for this display: begin time, plan and material ids, cache flag, load result and
     * close flag; onDestroy submits it.
     */
    protected UploadData uploadData;

    private ImageView imgShow;
    private ImageView bottomImgShow;
    private LinearLayout ll_close;

    private Timer timer;

    private String mPosid;
    /**
     * True between onPause and onResume; while it is set, Timer ticks still fire but leave
     * timeCount unchanged, so the countdown freezes in the background.
     */
    private boolean isPause;
    private SplashLayoutParamsBean paramsBean;

    private Uri uri;
    private Bitmap bottomlogoBitmap;

    /**
     * A 2-second fallback: if neither the image load nor the request error has started the
     * countdown by then, its onFinish starts it.
     */
    private TimeCount countDownTimer;
    private Intent serviceIntent;
    /**
     * Set only by the fallback's onFinish, so later callbacks that check it do not schedule the
     * countdown a second time.
     */
    private boolean isStartTask;

    private TextView text_count;

    /**
     * Starts true and is cleared only by the request error callback, so a destroy that comes
     * before any response still submits the report.
     */
    private boolean isGetDataSuccess = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);//隐藏状态栏
        super.onCreate(savedInstanceState);
        //防止二次启动
        //检测当前activity是否是当前任务栈的根activity,最开始启动的activity
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && !TextUtils.isEmpty(action) && action.equals(Intent
                    .ACTION_MAIN)) {
                finish();
            }
        }
    }

    /**
     * @return return this activity's layout id
     */
    @Override
    public String getLayoutId() {
        return "rs_activity_splash";
    }

    @Override
    protected void initView() {
        timer = new Timer();
        ll_close = (LinearLayout) findViewById(RsUtils.getRrsourceId(mContext, "id", "ll_close"));
        imgShow = (ImageView) findViewById(RsUtils.getRrsourceId(mContext, "id", "xl_kp_main_img"));
        bottomImgShow = (ImageView) findViewById(RsUtils.getRrsourceId(mContext, "id", "xl_kp_bottom_img"));


        text_count = (TextView) findViewById(RsUtils.getRrsourceId(mContext, "id", "xl_kp_timecount"));

        //重新设置高
        ViewGroup.LayoutParams params = bottomImgShow.getLayoutParams();
        // Keeps the bottom image at a 640:137 ratio to screen width; for example, a width of 1080
        // gives 1080 / 640 * 137 = 231.1875, truncated to 231 px.
        int height = (int) (DensityUtil.getWidth(this) / 640D * 137);
        params.height = height;

        bottomImgShow.setLayoutParams(params);
        //补充设置图背景
        int backgroundrec = getIntent().getIntExtra(RsSplashActivity.BOTTOMBACKGROUND, 0);
        if (backgroundrec != 0) {
            bottomImgShow.setBackgroundResource(backgroundrec);
        }

    }

    /**
     * Activity跳转
     *
     * @param posid   广告位id
     * @param context 上下文
     */
    public static void startAct(String posid, Activity context, SplashLayoutParamsBean paramsBean) {
        // Skips the launch when the splash is already on top, so repeated calls do not stack
        // copies.
        if (!isTopActivity(context, RsSplashActivity.class.getName())) {
            Intent intent = new Intent(context, RsSplashActivity.class);
            intent.putExtra(POSID, posid);
            // The bean is put even when it is null; the individual extras below are put only for a
            // non-null bean.
            intent.putExtra(SPLASHLAYOUTPARAMS, paramsBean);
            if (paramsBean != null) {
                intent.putExtra(BARCOLOR, paramsBean.getBarColor());
                intent.putExtra(TITLECOLOR, paramsBean.getTitleColor());
                intent.putExtra(BACKRES, paramsBean.getBackRes());
                intent.putExtra(BOTTOMBACKGROUND, paramsBean.getBottomBackground());
                // The bottom image is read from the bean's uri in initData, not from this intent
                // data.
                intent.setData(paramsBean.getUri());
            }
            context.startActivity(intent);
        }
    }

    /**
     * Activity跳转
     *
     * @param posid   广告位id
     * @param context 上下文
     */
    public static void startAct(String posid, Activity context) {
        // Only the position id is passed, so every styling extra later reads as 0.
        if (!isTopActivity(context, RsSplashActivity.class.getName())) {
            Intent intent = new Intent(context, RsSplashActivity.class);
            intent.putExtra(POSID, posid);
            context.startActivity(intent);
        }
    }

    /**
     * Activity跳转
     *
     * @param posid   广告位id
     * @param context 上下文
     */
    public static void startAct(String posid, Activity context, int barColor, int titleColor) {
        // Delegates with backRes 0.
        startAct(posid, context, barColor, titleColor, 0);
    }

    /**
     * Activity跳转
     *
     * @param posid   广告位id
     * @param context 上下文
     */
    public static void startAct(String posid, Activity context, int barColor, int titleColor, int backRes) {
        if (!isTopActivity(context, RsSplashActivity.class.getName())) {
            Intent intent = new Intent(context, RsSplashActivity.class);
            intent.putExtra(POSID, posid);
            intent.putExtra(BARCOLOR, barColor);
            intent.putExtra(TITLECOLOR, titleColor);
            intent.putExtra(BACKRES, backRes);
            context.startActivity(intent);
        }

    }


    /**
     * Activity跳转
     *
     * @param posid   广告位id
     * @param context 上下文
     */
    public static void startSplashActivityForResult(String posid, Activity context, SplashLayoutParamsBean paramsBean) {
        if (!isTopActivity(context, RsSplashActivity.class.getName())) {
            Intent intent = new Intent(context, RsSplashActivity.class);
            intent.putExtra(POSID, posid);
            intent.putExtra(SPLASHLAYOUTPARAMS, paramsBean);
            if (paramsBean != null) {
                intent.putExtra(BARCOLOR, paramsBean.getBarColor());
                intent.putExtra(TITLECOLOR, paramsBean.getTitleColor());
                intent.putExtra(BACKRES, paramsBean.getBackRes());
                intent.putExtra(BOTTOMBACKGROUND, paramsBean.getBottomBackground());
                intent.setData(paramsBean.getUri());
                // With a bean, its code is the request code; without one, the request code is 0.
                context.startActivityForResult(intent, paramsBean.getCode());
            } else {
                context.startActivityForResult(intent, 0);
            }

        }
    }

    /**
     * Activity跳转
     *
     * @param posid   广告位id
     * @param context 上下文
     */
    public static void startSplashActivityForResult(String posid, Activity context, int code) {
        if (!isTopActivity(context, RsSplashActivity.class.getName())) {
            Intent intent = new Intent(context, RsSplashActivity.class);
            intent.putExtra(POSID, posid);
            context.startActivityForResult(intent, code);

        }
    }


    /**
     * Activity跳转
     *
     * @param posid   广告位id
     * @param context 上下文
     */
    public static void startSplashActivityForResult(String posid, Activity context, int code, int barColor, int
            titleColor) {
        startSplashActivityForResult(posid, context, code, barColor, titleColor, 0);
    }

    /**
     * Activity跳转
     *
     * @param posid   广告位id
     * @param context 上下文
     */
    public static void startSplashActivityForResult(String posid, Activity context, int code, int barColor, int
            titleColor, int backRes) {
        if (!isTopActivity(context, RsSplashActivity.class.getName())) {
            Intent intent = new Intent(context, RsSplashActivity.class);
            intent.putExtra(POSID, posid);
            intent.putExtra(BARCOLOR, barColor);
            intent.putExtra(TITLECOLOR, titleColor);
            intent.putExtra(BACKRES, backRes);
            context.startActivityForResult(intent, code);
        }
    }


    /**
     * this method is used to set the listener to the activity's
     * view,such as {@link android.widget.Button},{@link android.widget.EditText}.
     */
    @Override
    protected void initListern() {
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the close as user-initiated for the report that onDestroy writes.
                isClickclose = "1";
                finishView(1);

            }
        });
        text_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isClickclose = "1";
                finishView(1);
            }
        });
    }

    /**
     * Always returns RESULT_OK; the CLOSE extra alone tells the caller whether the splash timed
     * out (0), was closed (1) or was clicked (2).
     */
    private void finishView(int code) {
        Intent intent = new Intent();
        intent.putExtra(CLOSE, code);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * this method if for the purpose of getting data from network
     * and then set the data to the customer's view.
     */
    @Override
    protected void initData() {
        mPosid = getIntent().getStringExtra(POSID);
        paramsBean = getIntent().getParcelableExtra(SPLASHLAYOUTPARAMS);
        uploadData = new UploadData();
        // The begin time is recorded before the request, so it includes the network time.
        uploadData.setBeginTime(System.currentTimeMillis());
        // 2000 ms total with 1000 ms ticks; onTick does nothing, so only onFinish at 2 seconds
        // matters.
        countDownTimer = new TimeCount(2000, 1000);
        countDownTimer.start();


        // Fetches the ad plan for this position with a 3000 ms connect timeout; the request is
        // tagged with this activity so onDestroy can cancel it by tag.
        OkHttpUtils
                .get()
                .url("https://api.adsdk.example/v1/developer/getPlan?")
                .addParams(RsConfig.getInstance().getCommomParams())
                .addHeader("User-Agent", AppUtils.getUserAgent())
                .addParams("pos_id", mPosid)
                .tag(this).build()
                .connTimeOut(3000)
                .execute(new RsGsonCallBack<CommomResponse>() {

                    @Override
                    public void onResponseError(String msg, int code) {
                        RsLogUtils.i(msg);
                        // On error, the fallback is cancelled and is_cache is set to 1, because
                        // any image shown now comes from the local cache.
                        countDownTimer.cancel();
                        uploadData.setIs_cache(1);
                        //如果失败，当网络中断时判断本地中是否有缓存进行展示
                        File file = ImageLoaderUtils.getRandomImgFromCacheAndSet(mContext, imgShow, mPosid);
                        //设置区域跳转
                        if (file != null) {
                            // The click target is looked up by the cached file's name in the jump
                            // cache that setDatas fills through putJumpToCache.
                            String jumpUrl = RsFileUtils.getJump(mPosid, file.getName());
                            setImageviewClickEvent(imgShow, jumpUrl);
                        }
                        //判断是否已经开始执行倒计时，没有则启动
                        if (!isStartTask) {
                            // Starts the countdown unless the fallback already started it, so even
                            // with no cached image the splash still closes itself.
                            startTime();
                        }
                        // Stops onDestroy from submitting the report for this failed request.
                        isGetDataSuccess = false;
                        uploadData.setLoad_success("0");
                    }

                    @Override
                    public void onResponseSucc(CommomResponse t) {
                        RsLogUtils.e(t.toString());
                        // setDatas shows the image and starts the countdown through its load
                        // callbacks; when the plan list is empty, nothing here starts the
                        // countdown, and the fallback's onFinish does.
                        setDatas(t);
                        isGetDataSuccess = true;
                        if (t.getData() != null && t.getData().getPlan_data() != null && t.getData().getPlan_data()
                                .size() > 0) {
                            uploadData.setAds_type(t.getData().getPlan_data().get(0).getAds_type());
                        }
                    }
                });

        try {
            // The asset logo is loaded on every launch; it is shown only when the bean gives
            // neither a resource id nor a uri.
            bottomlogoBitmap = AppUtils.getImageFromAssetsFile(mContext, "bottomlogo.png");
            if (paramsBean != null) {
                // Bottom image priority: the bean's resource id, then its content uri, then the
                // asset logo.
                if (paramsBean.getBottomImgRes() != 0) {
                    bottomImgShow.setImageResource(paramsBean.getBottomImgRes());
                } else if (paramsBean.getUri() != null) {
                    uri = paramsBean.getUri();
                    // getBitmap throws IOException if the uri cannot be read; the catch below then
                    // leaves the bottom image unset.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    bottomImgShow.setImageBitmap(bitmap);
                } else {
                    //加载assert 包里面的图片
                    if (bottomlogoBitmap != null) {
                        bottomImgShow.setImageBitmap(bottomlogoBitmap);

                    }
                }
            } else {
                if (bottomlogoBitmap != null) {
                    bottomImgShow.setImageBitmap(bottomlogoBitmap);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Logs the failure from either the asset read or the content uri read; the splash goes
            // on with the bottom image unset.
            RsLogUtils.e("传入图片异常：" + e.getMessage());
        }

    }

    /**
     * Uses only the first plan and its first material, and accepts only ads_type "5" or "6".
     * Returning early for any other type also skips the next-round prefetch below, while a missing
     * material list still lets the prefetch run.
     */
    private void setDatas(CommomResponse t) {
        if (t.getData() != null && t.getData().getPlan_data() != null && t.getData().getPlan_data().size() > 0) {

            if (t.getData().getPlan_data().get(0).getMaterial_list() != null && t.getData().getPlan_data().get
                    (0).getMaterial_list().size() > 0) {
                String adsType = t.getData().getPlan_data().get(0).getAds_type();
                if (!TextUtils.isEmpty(adsType) && (adsType.equals("5") || adsType.equals("6"))) {

                } else {
                    RsLogUtils.e("the ads_type is wrong!");
                    return;
                }
                String uri = t.getData().getPlan_data().get(0).getMaterial_list().get(0).getUrl(); // 要展示的图片地址
                // Plan id, material id and display time go into the report only on this accepted
                // path.
                generateUploadData(t, uploadData);
                //记录图片是否已缓存
                if (RsFileUtils.imageIsExist(mPosid, uri)) {
                    uploadData.setIs_cache(1);
                } else {
                    uploadData.setIs_cache(0);
                }


                String jumpUrl = t.getData().getPlan_data().get(0).getClick_url(); // 要跳转的url
                //加载图片
                ImageLoaderUtils.display(mContext, mPosid, imgShow, uri, new ImageLoaderListern() {
                    @Override
                    public void onResourceReady() {
                        countDownTimer.cancel();
                        uploadData.setLoad_success("" + System.currentTimeMillis());
                        //云端服务器的数据也加载成功，开始倒计时
                        //判断是否已经开始执行倒计时，没有则启动
                        if (!isStartTask) {
                            startTime();
                        }
                    }

                    @Override
                    public void onException() {
                        countDownTimer.cancel();
                        //最倒计时没有启动的情况下启动它
                        if (!isStartTask) {
                            startTime();
                        }
                        uploadData.setLoad_success("0");
                    }
                });
                // The click target is set right away, so a tap works even before the image
                // finishes loading.
                setImageviewClickEvent(imgShow, jumpUrl);

                //缓存广告跳转的数据
                RsFileUtils.putJumpToCache(mPosid, jumpUrl, uri);

            } else {
                RsLogUtils.e(getClass().getSimpleName() + "the imgUrl is null");
            }

            // Collects next-round image urls that are not cached yet for this position; if all of
            // them are cached, no service is started.
            List<String> imgList = new ArrayList<>();
            //查看数据及逆行图片缓存
            if (t.getData().getPlan_data().get(0).getNext_material_list() != null) {
                for (int i = 0; i < t.getData().getPlan_data().get(0).getNext_material_list().size(); i++) {
                    String imgUrl = t.getData().getPlan_data().get(0).getNext_material_list().get(i).getUrl();
                    if (!RsFileUtils.imageIsExist(mPosid, imgUrl)) {
                        imgList.add(imgUrl);
                    }
                }
            }

            //开启服务下载下一轮的图片
            if (imgList.size() > 0) {
                serviceIntent = new Intent(this, DownLoadService.class);
                serviceIntent.putExtra("fileName", mPosid);
                // imgList is created as an ArrayList, so the cast holds.
                serviceIntent.putStringArrayListExtra("list", (ArrayList<String>) imgList);
                startService(serviceIntent);
            }

        } else {
            RsLogUtils.e(getClass().getSimpleName() + "the data is null");
        }
    }

    /**
     * Schedules a fresh countdown task with a 1000 ms delay and a 1000 ms period; after onDestroy
     * nulls the timer this does nothing, and any exception from scheduling is logged instead of
     * thrown.
     */
    private void startTime() {
        try {
            if (timer != null)
                timer.schedule(createTimerTask(), 1000, 1000);
        } catch (Exception e) {
            RsLogUtils.e(getClass().getName() + ">>" + e.getClass().getName() + ":" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void setImageWhenLoadingComplete(String uri, final String jumpUrl, Bitmap bitmap) {
        RsFileAsyncUtil<BitmapTypeBean> fileutil = new RsFileAsyncUtil<BitmapTypeBean>() {

            @Override
            public void onsPostExecute(BitmapTypeBean t) {
                if (imgShow != null) {
                    setImageviewClickEvent(imgShow, jumpUrl);
                }
                uploadData.setEndTime(System.currentTimeMillis());
            }

            @Override
            public BitmapTypeBean onsBackGround() {
                return null;
            }
        };
        fileutil.executeFile();
    }

    /**
     * Needs a non-empty plan list and material list, which setDatas checks before calling it; it
     * returns the same object it fills.
     */
    protected UploadData generateUploadData(CommomResponse t, UploadData uploadData) {
        // Appending "" turns the plan id into the string the setter takes.
        uploadData.setPlan_id(t.getData().getPlan_data().get(0).getPlan_id() + "");
        uploadData.setId(t.getData().getPlan_data().get(0).getMaterial_list().get(0).getId());
        uploadData.setDisplayTime(t.getData().getPlan_data().get(0).getDisplay_time());
        return uploadData;
    }

    /**
     * this method is used to set the click event to the
     * customer's view ,when click the view will jump to the
     * assign url.
     *
     * @param view    the view which is cilkable
     * @param jumpUrl the view jump url
     */
    protected void setImageviewClickEvent(View view, final String jumpUrl) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        RsWebviewActivity.startAct((Activity) mContext, jumpUrl, getIntent().getIntExtra
                                (BARCOLOR, 0), getIntent().getIntExtra(TITLECOLOR, 0),
                                getIntent().getIntExtra(BACKRES, 0));
                        finishView(2);
                    }
                }
            });
        }
    }

    /**
     * The task runs on the Timer's background thread, so both finishing and updating the text are
     * posted to the UI thread.
     */
    private TimerTask createTimerTask() {
        return new TimerTask() {

            @Override
            public void run() {
                if (!isPause) {
                    timeCount--;
                    if (timeCount == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishView(0);
                            }
                        });

                        // Cancels only this task after the finish is posted, so no further ticks
                        // decrement timeCount below 0.
                        this.cancel();
                    } else {
                        RsSplashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The text is set from timeCount when the posted runnable runs,
                                // which may be after another decrement.
                                text_count.setText("" + timeCount);
                            }
                        });

                    }
                }
            }

        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an unfinished plan request, so its callbacks do not run against this destroyed
        // activity.
        OkHttpUtils.getInstance().cancelTag(this);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // 清空图片
        Drawable drawable = imgShow.getDrawable();
        imgShow.setImageBitmap(null);
        if (null != drawable && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        if (bottomlogoBitmap != null) {
            bottomlogoBitmap.recycle();
        }
        // The close flag is copied into the report just before submission; the report is skipped
        // only when the request failed.
        uploadData.setClickClose(isClickclose);
        if (isGetDataSuccess)
            submitData(uploadData, mPosid);

        imgShow = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the splash can only end by timeout, close tap or ad click.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * Compares the class name of the top activity in the most recent task with activityName; if
     * there are no tasks the name stays empty, and a SecurityException counts as not on top, so
     * the launch goes ahead.
     */
    private static boolean isTopActivity(Context context, String activityName) {
        boolean isTop = false;
        try {
            String cmpName = "";
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
            if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
                cmpName = runningTaskInfo.topActivity.getClassName();
            }
            isTop = activityName.equals(cmpName);
        } catch (SecurityException e) {
            isTop = false;
            e.printStackTrace();
        }

        return isTop;
    }


    /**
     * Only onFinish matters; onTick is left empty.
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }


        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The flag is set before startTime, so later image or error callbacks skip scheduling
            // another countdown.
            isStartTask = true;
            startTime();
        }
    }
}
