/*
 * A RelativeLayout that hosts a ViewPager of five ImageViews and tracks the selected page.
 * initView inflates the rs_vp layout, registers this view as the page-change listener and gives
 * the pager an adapter over five tagged ImageViews. initCountTimes sets a count of 5 for each of
 * the five slots. initScrollSpeed replaces the pager's internal scroller so a page change takes
 * 1000 ms. Of the listener methods, only onPageSelected does anything: it stores the position in
 * pageIndex.
 */
package com.draravio.ad.adsdk.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.listener.OnTimeCountlisener;
import com.draravio.ad.adsdk.ui.adapter.RsBannerAdapter;
import com.draravio.ad.adsdk.utils.RsUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RsBannerView extends RelativeLayout implements ViewPager.OnPageChangeListener
{
    private OnTimeCountlisener mTimecallback ;
    private List<ImageView> mImageviewList;
    private ViewPager mViewPager;
    private RsBannerAdapter mViewPagerAadapter;
    private SparseIntArray mCountTimes = new SparseIntArray() ;
    private Context context;
    private int pageIndex =  0;
    private boolean mIsPause = false ;
    private  boolean mInvokePause = false;
    private AdTypeInfoBean adTypeInfoBean ;
    private AdTypeInfoBean mAdTypeInfoBean;
    private String posid;
    protected int mStep;
    protected boolean isTerminateTimer;
    public RsBannerView(Context context) {
        super(context);
        // Each constructor only stores the context; the pager is built by initView, not here.
        this.context = context;
    }

    public RsBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public RsBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    private void initView() {
        View view = LayoutInflater.from(context).inflate(RsUtils.getRrsourceId(context,"layout","rs_vp"), this, true);
        mViewPager = (ViewPager)view.findViewById(RsUtils.getRrsourceId(context,"id","xl_viewpager"));
        mViewPager.addOnPageChangeListener(this);
        mImageviewList = new ArrayList<ImageView>() ;

        for (int i = 0; i < 5; i++) {
            ImageView img = new ImageView(context);
            // Each ImageView's tag is its page index, from 0 to 4.
            img.setTag(i);
            mImageviewList.add(img);
        }
        mViewPagerAadapter = new RsBannerAdapter(context,mImageviewList) ;
        mViewPager.setAdapter(mViewPagerAadapter);
    }

    private void initCountTimes(){
        for (int i = 0; i < 5; i++) {
           // Keys 0 to 4 each map to 5, one entry per page.
           mCountTimes.put(i,5);
        }
    }

    // Swaps the ViewPager's scroller via reflection to slow down page transitions
    private void initScrollSpeed() {
        try {
            // mScroller is a private field of the support ViewPager, looked up by name; if the
            // class or field is absent, the exception is printed and the default scroller stays.
            Field scrollerField = Class.forName("android.support.v4.view.ViewPager").getDeclaredField("mScroller");
            FixedSpeedScroller fixedSpeedScroller = new FixedSpeedScroller(context);
            fixedSpeedScroller.setmDuration(1000);
            scrollerField.setAccessible(true);
            scrollerField.set(mViewPager,fixedSpeedScroller);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        pageIndex  = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
