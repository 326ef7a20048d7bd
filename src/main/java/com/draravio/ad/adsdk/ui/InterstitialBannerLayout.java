/*
 * Interstitial variant of BannerLayout; its getTimer value is the one thing it changes from the
 * base class.
 */
package com.draravio.ad.adsdk.ui;

import android.app.Activity;

import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.ui.base.BannerLayout;

public class InterstitialBannerLayout extends BannerLayout {
    public InterstitialBannerLayout(Activity activity, AdTypeInfoBean adTypeInfoBean) {
        // Both constructors only forward their arguments to BannerLayout.
        super(activity, adTypeInfoBean);
    }

    /**
     * parentLayoutHeight goes to BannerLayout unchanged.
     */
    public InterstitialBannerLayout(Activity activity, AdTypeInfoBean adTypeInfoBean, int parentLayoutHeight) {
        super(activity, adTypeInfoBean, parentLayoutHeight);
    }

    /**
     * BannerLayout receives this value through getTimer. StandardBannerLayout returns 5 instead.
     */
    @Override
    protected int getTimer() {
        return 15;
    }
}
