/*
 * Feeds a ViewPager with five ImageViews created in the constructor, and each page requests an ad
 * from the getPlan endpoint when the pager instantiates it. On success, the first plan's first
 * material is checked against the banner type, and its title and jump URL are cached on a
 * background thread. The image is then displayed through ImageLoaderUtils, and when it loads or
 * fails, submitData reports the impression to reportAdData. When the request fails, a random
 * cached image for the position id is shown with its cached jump URL, and no report is sent. Taps
 * pass the jump URL to onItemClickListener, and display times go to the OnTimeCountlisener.
 */
package com.draravio.ad.adsdk.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.bean.CommomResponse;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.callback.RsGsonCallBack;
import com.draravio.ad.adsdk.listener.ImageLoaderListern;
import com.draravio.ad.adsdk.listener.OnTimeCountlisener;
import com.draravio.ad.adsdk.ui.InterstitialBannerLayout;
import com.draravio.ad.adsdk.ui.StandardBannerLayout;
import com.draravio.ad.adsdk.ui.base.BannerLayout;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.ImageLoaderUtils;
import com.draravio.ad.adsdk.utils.Log;
import com.draravio.ad.adsdk.utils.RsFileUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.tanwan.httplibs.OkHttpUtils;
import com.tanwan.httplibs.callback.StringCallback;
import okhttp3.Call;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdViewPagerAdapter extends PagerAdapter {


    private Activity mActivity;
    private List<ImageView> mImageviewList;
    private OnTimeCountlisener mTimecallback;

    private AdTypeInfoBean mAdTypeInfoBean;
    private onItemClickListener onItemClickListener;
    /**
     * At most one of these flags is true, and they decide which ads_type codes onResponseSucc
     * accepts. With neither set, any ads_type is accepted.
     */
    private boolean isStandardBanner;
    private boolean isInterstitialBanner;
    /**
     * One value shared by all pages: "0" after a failure, or the success time in milliseconds.
     * submitData reads it when building a report, so each report carries the value most recently
     * set by any page.
     */
    private String load_success;



    /**
     * 构造方法
     *
     * @param mActivity               加载图片所用的Activity
     * @param bannerLayoutImageLayout 图片高度，-1 表示不设置布局参数
     * @param bannerLayout            所在的banner容器，用于判断banner类型
     * @param mCallback               展示时间回调
     * @param tools                   条目点击回调
     */
    public AdViewPagerAdapter(Activity mActivity, AdTypeInfoBean mAdTypeInfoBean, int bannerLayoutImageLayout, BannerLayout bannerLayout, OnTimeCountlisener mCallback, onItemClickListener tools) {
        this.mActivity = mActivity;
        mImageviewList = new ArrayList<ImageView>();
        this.mTimecallback = mCallback;
        this.mAdTypeInfoBean = mAdTypeInfoBean;
        this.onItemClickListener = tools;
        if (bannerLayout != null) {
            if (bannerLayout instanceof StandardBannerLayout) {
                isStandardBanner = true;
            } else if (bannerLayout instanceof InterstitialBannerLayout) {
                isInterstitialBanner = true;
            }
        }
        // 一次添加5张图片，如果加载慢的话，则是空白的imageview
        for (int i = 0; i < 5; i++) {
            ImageView lImageView = new ImageView(mActivity);
            // Any value other than -1 becomes the pixel height of RelativeLayout params with a
            // wrap_content width.
            if (bannerLayoutImageLayout != -1) {
                RelativeLayout.LayoutParams banner_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, bannerLayoutImageLayout);
                lImageView.setLayoutParams(banner_lp);
            }
            mImageviewList.add(lImageView);

        }
    }

    /**
     * 设置条目点击事件回调接口
     */
    public interface onItemClickListener {
        /**
         * Receives the jump URL of the tapped page, and is only called when that URL is non-empty.
         */
        void setItemClickListener(String url);
    }

    /**
     * 获取Page个数
     *
     * @return mImageviewList的长度，真正的page个数
     */
    @Override
    public int getCount() {
        // The list is filled in the constructor, so the count is 5.
        return mImageviewList != null ? mImageviewList.size() : 0;
    }

    /**
     * 判断一个page的Object是否与page 的view相同
     *
     * @param view   pager
     * @param object object
     * @return true 相同，false 不相同
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 移除一个容器中指定位置的View
     *
     * @param container 容器
     * @param position  位置
     * @param object    View
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.i("draravio", "destory position = " + position);
        ImageView destroyView = mImageviewList.get(position);
        // The drawable is read before the view is cleared so that its bitmap is recycled only
        // after the view no longer draws it.
        Drawable drawable = destroyView.getDrawable();
        destroyView.setImageBitmap(null);
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        container.removeView(destroyView);
    }


    /**
     * 在指定位置创建view
     *
     * @param container ViewGroup
     * @param position  指定位置
     * @return imageview
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.i("draravio", "instantiateItem position = " + position);
        // Every instantiation reuses the same ImageView for this position and sends a new getPlan
        // request, so returning to a page fetches and reports its ad again.
        final ImageView imageview = mImageviewList.get(position);
        //生成要上报的上传的对象
        final UploadData uploadData = new UploadData();
        //设置开始时间为进入广告的时间，用于后面的加载时间
        uploadData.setBeginTime(System.currentTimeMillis());
        OkHttpUtils.get().url("https://api.adserver.example/v1/developer/getPlan?")
                .addParams(RsConfig.getInstance().getCommomParams())
                .addParams("pos_id", mAdTypeInfoBean.getPosid())
                .addHeader("User-Agent", AppUtils.getUserAgent())
                .build().execute(new RsGsonCallBack<CommomResponse>() {
            @Override
            public void onResponseError(String error, int code) {
                //缓存随机图片
                uploadData.setIs_cache(1);
                // Puts a random cached file for this position id on the view. The file name is
                // then the key for looking up the cached jump URL.
                File randomImgFromCacheAndSet = ImageLoaderUtils.getRandomImgFromCacheAndSet(mActivity, imageview, mAdTypeInfoBean.getPosid());
                if (randomImgFromCacheAndSet != null) {
                    String jumpUrl = RsFileUtils.getJump(mAdTypeInfoBean.getPosid(), randomImgFromCacheAndSet.getName());
                    String title = RsFileUtils.getTitle(mAdTypeInfoBean.getPosid(), randomImgFromCacheAndSet.getName());
                    RsLogUtils.i("file.getName()=" + randomImgFromCacheAndSet.getName() + "-------jumpUrl =" + jumpUrl);
                    setImageviewClickEvent(imageview, jumpUrl);
                } else {
                    RsLogUtils.e("文件是空的");
                }
                load_success = "0";
            }

            @Override
            public void onResponseSucc(final CommomResponse t) {
                // Only the first plan and its first material are used. An empty plan or material
                // list leaves the page blank, with no click handler and no report.
                if (t.getData().getPlan_data() != null
                        && t.getData().getPlan_data().size() > 0
                        && t.getData().getPlan_data().get(0).getMaterial_list() != null
                        && t.getData().getPlan_data().get(0).getMaterial_list().size() > 0) {
                    String uri = t.getData().getPlan_data().get(0).getMaterial_list().get(0).getUrl();
                    try {
                        // display_time arrives as a string. If it is not numeric, the error is
                        // logged and the timer callback is skipped, but the ad is still shown.
                        int newtime = Integer.valueOf(t.getData().getPlan_data().get(0).getDisplay_time());
                        // 将获得的展示时间回调出去
                        mTimecallback.onTimesUp(position, newtime);
                    } catch (Exception e) {
                        Log.e("draravio", "get newtime error");
                    }
                    String ads_type = t.getData().getPlan_data().get(0).getAds_type();
                    // Standard banners accept ads_type "1" or "2", and interstitial banners accept
                    // "9" or "10". With a mismatch such as "9" on a standard banner, the method
                    // returns before anything is displayed or reported, although the timer
                    // callback above has already fired.
                    if(isStandardBanner){
                        if (TextUtils.isEmpty(ads_type)||!(ads_type.equals("1")||ads_type.equals("2"))){
                            RsLogUtils.e("the ads_type is wrong!");
                            return;
                        }
                    }else if (isInterstitialBanner){
                        if (TextUtils.isEmpty(ads_type)||!(ads_type.equals("9")||ads_type.equals("10"))){
                            RsLogUtils.e("the ads_type is wrong!");
                            return;
                        }
                    }

                    // Fills plan id, material id and display time, and ads_type is set on the next
                    // line.
                    generateUploadData(t, uploadData);
                    uploadData.setAds_type(t.getData().getPlan_data().get(0).getAds_type());
                    String posid = mAdTypeInfoBean.getPosid();
                    // is_cache records whether the image was already stored on disk for this
                    // position id before display.
                    if (RsFileUtils.imageIsExist(posid, uri)) {
                        uploadData.setIs_cache(1);
                    } else {
                        uploadData.setIs_cache(0);
                    }
                    final String title = t.getData().getPlan_data().get(0).getMaterial_list().get(0).getTitle();
                    final String jumpUrl = t.getData().getPlan_data().get(0).getClick_url();
                    Log.i("draravio", "uri is " + uri);
                    // Stores the title and jump URL for this position id and image URI on a
                    // background thread.
                    saveImgTileJumpurl(mAdTypeInfoBean.getPosid(), title, jumpUrl, uri);
                    // Both outcomes send a report. Success stamps load_success with the current
                    // time, and failure stamps it with "0".
                    ImageLoaderUtils.display(mActivity, posid, imageview, uri, new ImageLoaderListern() {
                        @Override
                        public void onResourceReady() {
                            load_success = System.currentTimeMillis() + "";
                            submitData(uploadData);
                        }

                        @Override
                        public void onException() {
                            load_success = "0";
                            submitData(uploadData);
                        }
                    });
                    // The click handler is attached at once, so the ad can be tapped before its
                    // image finishes loading.
                    setImageviewClickEvent(imageview, jumpUrl);
                }
            }

        });

        container.addView(imageview);
        return imageview;
    }

    /**
     * Each call starts a new thread for the two cache writes, so the file work does not run on the
     * caller's thread.
     */
    private void saveImgTileJumpurl(final String posid, final String title, final String jumpUrl, final String uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    RsFileUtils.putTitleToCache(posid, title, uri);
                    RsFileUtils.putJumpToCache(posid, jumpUrl, uri);
                }
            }
        }).start();

    }

    /**
     * A tap does nothing when the jump URL is empty or no listener was given.
     */
    private void setImageviewClickEvent(View mview, final String jumpUrl) {
        mview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(jumpUrl) && AdViewPagerAdapter.this.onItemClickListener != null) {
                    AdViewPagerAdapter.this.onItemClickListener.setItemClickListener(jumpUrl);
                }
            }
        });
    }

    /**
     * 上报广告数据
     *
     * @param upData 广告数据类设置
     */
    private void submitData(UploadData upData) {
        // The end time is stamped when the report is built, and start_load comes from the begin
        // time set in instantiateItem. report_time is read from the clock separately, and
        // clickClose is always sent as "0".
        upData.setEndTime(System.currentTimeMillis());
        OkHttpUtils
                .get()
                .url("https://api.adserver.example/v1/developer/reportAdData?")
                .addParams("pos_id", mAdTypeInfoBean.getPosid())
                .addHeader("User-Agent",AppUtils.getUserAgent())
                .addParams("plan_id", upData.getPlan_id())
                .addParams(RsConfig.getInstance().getCommomParams())
                .addParams("material_id", upData.getId())
                .addParams("start_load", upData.getBeginTime() + "")
                .addParams("report_time", System.currentTimeMillis() + "")
                .addParams("load_success", load_success)
                .addParams("display_time", upData.getDisplayTime())
                .addParams("clickClose", "0")
                .addParams("is_cache", upData.getIs_cache() + "")
                .addParams("ads_type", upData.getAds_type())
                .build()
                .execute(new StringCallback() {
                    // Report failures and responses are only logged, and nothing is retried.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        RsLogUtils.e(String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RsLogUtils.i(response);
                    }
                });
    }

    /**
     * 设置上报的广告数据
     *
     * @param t          广告bean
     * @param uploadData 广告数据类设置
     * @return 设置好的广告数据
     */
    public UploadData generateUploadData(CommomResponse t, UploadData uploadData) {
        // Relies on the first plan and first material existing, which onResponseSucc checks before
        // calling. plan_id is turned into a string by concatenation.
        uploadData.setPlan_id(t.getData().getPlan_data().get(0).getPlan_id() + "");
        uploadData.setId(t.getData().getPlan_data().get(0).getMaterial_list().get(0).getId());
        uploadData.setDisplayTime(t.getData().getPlan_data().get(0).getDisplay_time());
        return uploadData;
    }
}
