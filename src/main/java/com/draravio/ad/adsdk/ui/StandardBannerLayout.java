/*
 * Standard-position variant of BannerLayout; all of its behaviour comes from the base class except
 * the getTimer value.
 */
package com.draravio.ad.adsdk.ui;

import android.app.Activity;

import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.ui.base.BannerLayout;

public class StandardBannerLayout extends BannerLayout {

    /**
     * Both constructors only forward their arguments to BannerLayout.
     */
    public StandardBannerLayout(Activity activity, AdTypeInfoBean adTypeInfoBean) {
        super(activity, adTypeInfoBean);
    }

    /**
     * The extra parentLayoutHeight is passed through unchanged.
     */
    public StandardBannerLayout(Activity activity, AdTypeInfoBean adTypeInfoBean, int parentLayoutHeight) {
        super(activity, adTypeInfoBean, parentLayoutHeight);
    }

    /**
     * BannerLayout receives this value through getTimer. InterstitialBannerLayout returns 15
     * instead.
     */
    @Override
    protected int getTimer() {
        return 5;
    }
}
