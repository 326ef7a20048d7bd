/*
 * Public entry point of the ad SDK. init configures the shared OkHttp client, loads configuration
 * through RsConfig and optionally registers foreground/background handling for a splash position.
 * The show methods create banner, interstitial, text-link and reward views, register banners in
 * RsConfig's banners map by position id, and size them from the screen, choosing portrait or
 * landscape by comparing width and height. Pause, resume and removal calls look ids up in that
 * same map and skip unknown ones. onActivityDestroy undoes init so it can run again.
 */
package com.draravio.ad.adsdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.bean.SplashLayoutParamsBean;
import com.draravio.ad.adsdk.control.ForebackControl;
import com.draravio.ad.adsdk.listener.OnShujiaLisener;
import com.draravio.ad.adsdk.ui.InterstitialBannerLayout;
import com.draravio.ad.adsdk.ui.InterstitialDialogFragment;
import com.draravio.ad.adsdk.ui.ShujiaControler;
import com.draravio.ad.adsdk.ui.StandardBannerLayout;
import com.draravio.ad.adsdk.ui.TextLinkBanner;
import com.draravio.ad.adsdk.ui.base.BannerLayout;
import com.draravio.ad.adsdk.utils.RsUtils;
import com.tanwan.httplibs.OkHttpUtils;
import com.tanwan.httplibs.log.LoggerInterceptor;
import okhttp3.OkHttpClient;

public class RsSDK {

    /**
     * Lazily created with a double-checked lock on the class.
     */
    private static RsSDK mInstance;
    private int mFinalCount = 0;
    private long time = 0;
    /**
     * Guards init so that repeated calls only log; onActivityDestroy clears it.
     */
    private boolean isInit = false;
    /**
     * Kept from init so onActivityDestroy can apply the same filter before unregistering.
     */
    private  String posid;

    public static RsSDK getInstance() {
        if (mInstance == null) {
            synchronized (RsSDK.class) {
                if (mInstance == null) {
                    mInstance = new RsSDK();
                }
            }
        }
        return mInstance;
    }


    public void init(Activity activity, String posid) {
        init(activity,posid,null);
    }

    /**
     * 初始化
     *
     * @param activity
     */
    public void init(Activity activity, String posid, SplashLayoutParamsBean splashLayoutParamsBean) {
        // Second and later calls only log until onActivityDestroy resets the flag.
        if (isInit) {
            Log.i("draravio", "initSucc2");
        } else {

            /***** 初始化   *****/
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new LoggerInterceptor("DraraVio"))
                    .build();

            //网络请求配置
            OkHttpUtils.initClient(okHttpClient);

            /***** 配置数据  *****/
            RsConfig.getInstance().setApplication(activity);

            isInit = true;
            this.posid =posid;

            // Only a real position id registers the foreground/background control; an empty id,
            // "0" or the text "null" skips it. The same test in onActivityDestroy decides whether
            // to unregister.
            if (!TextUtils.isEmpty(posid) &&  !posid.equals("0")&&!posid.equals("null")) {
                ForebackControl.getInstance().init(activity.getApplication(), posid,splashLayoutParamsBean);
            }

            Log.i("draravio", "initSucc");
        }

    }

    /**
     * Stores ids without an activity. Because setApplication(Activity) keeps non-default values,
     * calling this before init overrides the manifest metadata.
     */
    public void setConfig(int rsAppid, String rsKey, int rsDevid)
    {
        RsConfig.getInstance().setConfigs(rsAppid, rsKey, rsDevid);
    }

    /**
     * Overwrites the ids and runs RsConfig's permission check and data setup with this activity;
     * it does not set isInit or configure the HTTP client.
     */
    public void setSDKInfo(Activity activity, int rsAppid, String rsKey, int rsDevid) {
        RsConfig.getInstance().setApplication(activity, rsAppid, rsKey, rsDevid);
    }

    /**
     * 显示banner广告  填充整个父控件
     *
     * @param activity
     * @param posid
     * @param layout
     */
    public BannerLayout showAdBanner(final Activity activity, final String posid,
                            final ViewGroup layout) {
        // -1 means no custom height: the parent keeps its size and the banner height is derived
        // from screen width.
        return showAdBanner(activity,posid,layout,-1);
    }


    /**
     * 显示banner广告  可根据父控件自定义高度
     *
     * @param activity
     * @param posid
     * @param layout  父布局
     * @param parentLayoutHeight 广告基于父布局的相对高度
     *                       父布局的高度会根据padding自适应
     */
    public BannerLayout showAdBanner(final Activity activity, final String posid,
                            final ViewGroup layout, final int parentLayoutHeight) {

        // Stays null when the position is already registered, so a duplicate call returns null;
        // removeBanner must run before the posid can be shown again.
        BannerLayout banner = null;

        if (isBannerAlreadyExist(posid)){
            Log.e("draravio", "advertisment posid " + posid + " has already exsit");
        }else {
            // Sum of the parent's top and bottom padding in pixels, added to heights so the
            // content area itself gets the requested height.
            final int dp = layout.getPaddingBottom() + layout.getPaddingTop();

            // With a custom height, the parent is resized to that height plus padding; for
            // example, 200 with 10 top and 10 bottom padding gives 220. The parent must already
            // have layout params.
            if (parentLayoutHeight != -1){
                ViewGroup.LayoutParams params=layout.getLayoutParams();
                params.height=parentLayoutHeight + dp;
                layout.setLayoutParams(params);
            }

            banner = new StandardBannerLayout(activity, new AdTypeInfoBean(posid),parentLayoutHeight);
            // Registering here sends later calls with this posid to the duplicate branch and lets
            // pause, resume and removal find the banner.
            RsConfig.getInstance().banners.put(posid, banner);

            // Portrait means width less than height; a square screen takes the landscape branch.
            if (RsUtils.getScreenWidth(activity) < RsUtils.getScreenheight(activity)) {
                //设置居中对齐
                RelativeLayout.LayoutParams banner_lp;
                if (parentLayoutHeight != -1) {
                    banner_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            parentLayoutHeight + dp);
                }else {
                    // The default portrait height is 5/32 of screen width plus padding; for
                    // example, 1080 wide with no padding gives 168.
                    banner_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RsUtils.getScreenWidth(activity) * 5 / 32 + dp);
                }
                banner_lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                layout.addView(banner, banner_lp);
            } else {
                // In landscape the banner spans the screen width and is 5/32 of screen height tall
                // (for example, 1080 tall gives 168). Neither padding nor the custom height
                // applies.
                layout.addView(banner, RsUtils.getScreenWidth(activity),
                        RsUtils.getScreenheight(activity) * 5/32);
            }
        }

        return banner;
    }

    /**
     * Builds and registers a banner without attaching it; the caller adds it to a parent, where
     * these RelativeLayout params take effect. Returns null for an already registered posid.
     */
    public BannerLayout getBannerView(final Activity activity, final String posid){
        BannerLayout banner = null;
        if (isBannerAlreadyExist(posid)){
            Log.e("draravio", "advertisment posid " + posid + " has already exsit");
        }else {
            banner = new StandardBannerLayout(activity, new AdTypeInfoBean(posid));
            RsConfig.getInstance().banners.put(posid, banner);

            // Same 5/32 sizing as showAdBanner, but with no padding added.
            if (RsUtils.getScreenWidth(activity) < RsUtils.getScreenheight(activity)) {
                RelativeLayout.LayoutParams banner_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RsUtils.getScreenWidth(activity) * 5/32);
                banner.setLayoutParams(banner_lp);
            } else {
                RelativeLayout.LayoutParams banner_lp = new RelativeLayout.LayoutParams(RsUtils.getScreenWidth(activity),
                        RsUtils.getScreenheight(activity) * 5/32);
                banner.setLayoutParams(banner_lp);
            }
        }

        return banner;
    }


    /**
     * 显示横栏广告
     *
     * @param activity
     * @param posid
     * @param layout
     */
    public BannerLayout showInterstitialAds(final Activity activity, final String posid,
                                 final ViewGroup layout) {
        return showInterstitialAds(activity,posid,layout,-1);
    }

    /**
     * 显示横栏广告
     *
     * @param activity
     * @param posid
     * @param layout
     */
    public BannerLayout showInterstitialAds(final Activity activity, final String posid,
                                 final ViewGroup layout, int parentLayoutHeight) {

        BannerLayout banner = null;

        // Duplicates are refused as for banners, since both kinds share the banners map.
        if (isBannerAlreadyExist(posid)){
            Log.e("draravio", "advertisment posid " + posid + " has already exsit");
        }else {
            // parentLayoutHeight reaches only the banner; the parent sizing below ignores it.
            banner = new InterstitialBannerLayout(activity, new AdTypeInfoBean(posid),parentLayoutHeight);
            RsConfig.getInstance().banners.put(posid, banner);
            if (RsUtils.getScreenWidth(activity) < RsUtils.getScreenheight(activity)) {
                //设置居中对齐
                final int dp = layout.getPaddingBottom() + layout.getPaddingTop();
                // In portrait the ad is half the screen width tall; for example, 1080 wide gives
                // 540.
                RelativeLayout.LayoutParams banner_lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RsUtils.getScreenWidth(activity) / 2);
                banner_lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                layout.addView(banner, banner_lp);

                ViewTreeObserver vto = layout.getViewTreeObserver();
                // Runs once after the next layout pass, removing itself first. It then sets the
                // parent height to half the width plus twice the vertical padding; for example,
                // 540 with 10 top and 10 bottom padding gives 580.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        ViewGroup.LayoutParams params = layout.getLayoutParams();
                        params.height = RsUtils.getScreenWidth(activity) / 2 + dp * 2;
                        layout.setLayoutParams(params);
                    }
                });
            } else {
                // Landscape uses the full screen width and a third of screen height; for example,
                // 1080 tall gives 360.
                layout.addView(banner, RsUtils.getScreenWidth(activity),
                        RsUtils.getScreenheight(activity)/3);
            }
        }

        return banner;

    }

    /**
     * 当不需要广告的时候，调用此方法，回收资源
     * 当List界面滑动到不显示某一广告的时候
     * @param posids
     */
    public void removeBanner(String[] posids){
        // posids must be non-null, and unregistered ids are ignored. Each banner's timer is
        // released before it leaves the map, after which its posid can be shown again.
        for (int i = 0; i < posids.length; i++) {
            if (RsConfig.getInstance().banners.containsKey(posids[i])) {
                RsConfig.getInstance().banners.get(posids[i]).releaseTimer();
                RsConfig.getInstance().banners.remove(posids[i]);
            }
        }
    }

    /**
     * 显示插屏广告
     * @param activity
     * @param posid
     */
    public  InterstitialDialogFragment showInterstitialView(final Activity activity
            , final String posid) {

        // Creates a new dialog fragment on each call. The bean is stored in the arguments under
        // "posid" and is also passed straight to show.
        InterstitialDialogFragment cp = new InterstitialDialogFragment();
        AdTypeInfoBean adTypeInfoBean = new AdTypeInfoBean(posid);
        Bundle bundle = new Bundle();
        bundle.putSerializable("posid",adTypeInfoBean);
        cp.setArguments(bundle);
        cp.show(activity,adTypeInfoBean);

        return cp;
    }


    /**
     * 显示摇摇卡奖励广告
     *
     * @param activity
     * @param posid
     * @param sjcallback 用来传递回馈数据的
     */
    public void showAdShujia(final Activity activity
            , final String posid, final OnShujiaLisener sjcallback) {

        // A fresh controller on each call fetches the position's image and reports the result
        // through sjcallback.
        ShujiaControler sjcontroler = new ShujiaControler();

        sjcontroler.getImg(new AdTypeInfoBean(posid),sjcallback);
    }

    public TextLinkBanner showAdTextLink(Activity activity, String posid, ViewGroup layout,int textColor, int textSize){
        // A new text link is created on each call; color and size are applied before it is
        // attached, and show loads the position's content.
        TextLinkBanner textLink = new TextLinkBanner(activity);
        textLink.setTextColor(textColor);
        textLink.setTextSize(textSize);
        layout.removeAllViews();
        // The layout is cleared first, so only this link remains.
        layout.addView(textLink, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLink.show(posid);
        return textLink;
    }

    /**
     * 通过广告id 直接获取广告接口
     *
     * @param activity
     * @param posid
     * @return
     */
    private  BannerLayout getBanner(Activity activity, final String posid) {
        // Returns null when no banner is registered under posid.
        BannerLayout banner = null;
        if (RsConfig.getInstance().banners.containsKey(posid)) {
            banner = RsConfig.getInstance().banners.get(posid);
        }
        return banner;
    }

    /**
     * avtivity pause()时调用该方法
     */
    public void onPause(String[] posids) {
        // Calls onPause on each registered banner; unknown ids are skipped, so ids of ads never
        // shown can be passed.
        for (int i = 0; i < posids.length; i++) {
            if (RsConfig.getInstance().banners.containsKey(posids[i])) {
                Log.i("draravio", "pausePartlyTimer() 0 ");
                RsConfig.getInstance().banners.get(posids[i]).onPause();
            }
        }
    }

    /**
     * activity resume()时调用该方法
     */
    public void onResume(String[] posids) {
        // Mirror of onPause for the same id list.
        for (int i = 0; i < posids.length; i++) {
            if (RsConfig.getInstance().banners.containsKey(posids[i])) {
                RsConfig.getInstance().banners.get(posids[i]).onResume();
            }
        }
    }

    /**
     * 暂停广告展示
     * @param posids 暂停广告的id数组
     */
    public void PauseAdManually(String[] posids){
        // Separate from the lifecycle pair: this delegates to the banner's manual pause, which
        // ResumeAdManually undoes.
        for (int i = 0; i < posids.length; i++) {
            if (RsConfig.getInstance().banners.containsKey(posids[i])) {
                RsConfig.getInstance().banners.get(posids[i]).invokePauseManually();
            }
        }
    }

    /**
     * 暂停广告轮播之后需恢复的话请调用此方法
     * @param posids 恢复广告的id数组
     */
    public void ResumeAdManually(String[] posids){
        for (int i = 0; i < posids.length; i++) {
            if (RsConfig.getInstance().banners.containsKey(posids[i])) {
                RsConfig.getInstance().banners.get(posids[i]).invokeResumeManually();
            }
        }
    }

    /**
     * 验证当前请求的banner是否已经存在
     * @param posid 需要验证的banner对应的广告位id
     * @return true：存在 false：不存在
     */
    private boolean isBannerAlreadyExist(String posid) {
        return  RsConfig.getInstance().banners.containsKey(posid);
    }

    private boolean isTextLinkRegistered(String posid){
        return RsConfig.getInstance().textLinks.containsKey(posid);
    }

    /**
     * The host activity must forward this call so RsConfig can rerun its data setup after a
     * permission grant.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

        RsConfig.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityDestroy() {
        // Resetting the flag lets a later init run fully again; registered banners stay in the map
        // and are not released here.
        isInit =false;
        if (!TextUtils.isEmpty(posid) && !posid.equals("0")&& !posid.equals("null")) {
            ForebackControl.getInstance().unRegister();
        }
        RsConfig.getInstance().onDestroy();
    }
}
