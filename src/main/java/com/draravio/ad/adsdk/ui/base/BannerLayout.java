package com.draravio.ad.adsdk.ui.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.listener.OnTimeCountlisener;
import com.draravio.ad.adsdk.ui.FixedSpeedScroller;
import com.draravio.ad.adsdk.ui.activity.RsWebviewActivity;
import com.draravio.ad.adsdk.ui.adapter.AdViewPagerAdapter;
import com.draravio.ad.adsdk.utils.Log;
import com.draravio.ad.adsdk.utils.RsUtils;

import java.lang.reflect.Field;

/**
 * Auto-rotating banner. A handler tick each second counts seconds on the current page and moves on
 * once the count passes that page's stay time.
 */
public abstract class BannerLayout extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private AdViewPagerAdapter mViewPagerAadapter;
    private String posid;
    private Activity activity;
    private int pageIndex = 0;
    protected int mStep;
    private int barColor;
    private int titleColor;
    private int backRes;
    private boolean mIsPause = false;
    private boolean mInvokePause = false;
    private boolean mScrollPause = false;

    private SparseIntArray mCountTimes = new SparseIntArray();
    /**
     * Created without a Looper, so it binds to the constructing thread's looper. Construct this
     * view on the UI thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isTerminateTimer) {
                if (!mIsPause && !mInvokePause && !mScrollPause) {
                    mStep++;
                    // Missing keys read as 0, so pages past index 4 move on after one tick. With a
                    // stay time of 3, mStep runs 1 to 4 and the page flips on the fourth tick,
                    // about four seconds.
                    if (mStep > mCountTimes.get(pageIndex)) {
                        if (mViewPager.getCurrentItem() >= mViewPagerAadapter.getCount() - 1) {
                            pageIndex = 0;//Loop back to return to the front
                        } else {
                            pageIndex++;
                        }
                        mViewPager.setCurrentItem(pageIndex, true);//Switch the next image during the update
                        //At this point, it is necessary to re-count the stay time of the banner to avoid
                        //Will switch too fast directly after manual flip
                        mStep = 0;
                    }
                }
                // Reposts even while paused so rotation picks up again without a restart. Only
                // isTerminateTimer ends the chain.
                Message message = mHandler.obtainMessage();
                mHandler.sendMessageDelayed(message, 1000);
            }
            return false;
        }
    });

    private int parentLayoutHeight;
    private AdTypeInfoBean adTypeInfoBean;

    public BannerLayout(Activity ctx, AdTypeInfoBean adTypeInfoBean) {
        super(ctx);
        activity = ctx;
        this.adTypeInfoBean = adTypeInfoBean;
        initView();
        startTimer();
    }

    public BannerLayout(Activity ctx, AdTypeInfoBean adTypeInfoBean, int height) {
        super(ctx);
        activity = ctx;
        this.adTypeInfoBean = adTypeInfoBean;
        parentLayoutHeight = height;
        initView();
        startTimer();
    }

    public void setWebTitleBar(int barColor, int titleColor) {
        setWebTitleBar(barColor, titleColor, 0);
    }

    public void setWebTitleBar(int barColor, int titleColor, int backRes) {
        this.barColor = barColor;
        this.titleColor = titleColor;
        this.backRes = backRes;
    }

    private void initView() {
        View v = LayoutInflater.from(activity).inflate(RsUtils.getRrsourceId(activity, "layout", "rs_vp"), this, true);
        mViewPager = (ViewPager) v.findViewById(RsUtils.getRrsourceId(activity, "id", "xl_viewpager"));
        mViewPager.addOnPageChangeListener(this);
        posid = adTypeInfoBean.getPosid();
        initScrollSpeed();
        // Runs before the adapter is built, so per-page times later reported through onTimesUp
        // replace these defaults.
        initCountTimes();
        mViewPagerAadapter = new AdViewPagerAdapter(activity, adTypeInfoBean, parentLayoutHeight, this, new OnTimeCountlisener() {
            @Override
            public void onTimesUp(int index, int newtime) {
                Log.i("draravio", "newtime is " + newtime);
                mCountTimes.put(index, newtime);
            }
        }, new AdViewPagerAdapter.onItemClickListener() {
            @Override
            public void setItemClickListener(String jumpUrl) {
                RsWebviewActivity.startAct(activity, jumpUrl, barColor, titleColor, backRes);
            }
        });
        mViewPager.setAdapter(mViewPagerAadapter);
    }

    public void releaseBanner() {
        activity = null;
        releaseTimer();
    }

    protected abstract int getTimer();

    /**
     * Cancel timer
     */
    public void releaseTimer() {
        // startTimer clears this flag again when rotation is restarted.
        isTerminateTimer = true;
        mHandler.removeCallbacksAndMessages(null);
        // Release so that the activity doesn't leak
    }

    protected boolean isTerminateTimer;

    /**
     * Pauses the banner rotation
     */
    public void onPause() {
        mIsPause = true;
    }

    /**
     * Resumes the banner rotation
     */
    public void onResume() {
        mIsPause = false;
    }

    /**
     * Manually stop the banner data from rotating, which has a higher priority than onResume.
     */
    public void invokePauseManually() {
        mInvokePause = true;
    }

    /**
     * Manually set the banner data to rotate
     */
    public void invokeResumeManually() {
        mInvokePause = false;
    }


    /**
     * manual start
     */
    public void startTimer() {
        // Replaces any running one-second chain, so repeated calls keep a single tick rate.
        isTerminateTimer = false;
        mHandler.removeCallbacksAndMessages(null);
        Message message = mHandler.obtainMessage();
        mHandler.sendMessageDelayed(message, 1000);
    }


    private void initScrollSpeed() {
        try {
            // Swaps ViewPager's private scroller so each page change animates over 1000 ms. If
            // reflection fails, the exception is printed and the default speed stays.
            Class<?> mClass = Class.forName("android.support.v4.view.ViewPager");
            Field f = mClass.getDeclaredField("mScroller");
            FixedSpeedScroller scroller = new FixedSpeedScroller(activity);
            scroller.setmDuration(1000);
            f.setAccessible(true);
            f.set(mViewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdViewPagerAdapter getAdapter() {
        return mViewPagerAadapter;
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps pageIndex on the page the user swiped to, so rotation continues from there.
        pageIndex = i;
        Log.i("draravio", "onPageSelected position = " + i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        if (i == ViewPager.SCROLL_STATE_DRAGGING) {//Slide start
            mScrollPause = true;
        } else if (i == ViewPager.SCROLL_STATE_SETTLING) {//settling
            mScrollPause = true;
        } else if (i == ViewPager.SCROLL_STATE_IDLE) {//Scroll Completion
            // Uses its own flag, so a scroll that reaches idle does not undo onPause or
            // invokePauseManually.
            mScrollPause = false;
            //At this point, it is necessary to re-count the stay time of the banner to avoid
            //Will switch too fast directly after manual flip
            mStep = 0;
        }
        Log.i("draravio", "onPageScrollStateChanged state = " + i);
    }

    private void initCountTimes() {

        for (int i = 0; i < 5; i++) {
            // getTimer is called from the superclass constructor before subclass field
            // initializers run, so it must not rely on subclass fields.
            mCountTimes.put(i, getTimer());
        }

    }

}
