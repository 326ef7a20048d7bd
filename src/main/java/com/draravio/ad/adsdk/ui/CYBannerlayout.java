package com.draravio.ad.adsdk.ui;

import android.app.Activity;

import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.ui.base.BannerLayout;

public class CYBannerlayout extends BannerLayout {
    public CYBannerlayout(Activity activity, AdTypeInfoBean adTypeInfoBean) {
        super(activity, adTypeInfoBean);
    }

    public CYBannerlayout(Activity activity, AdTypeInfoBean adTypeInfoBean, int parentLayoutHeight) {
        super(activity, adTypeInfoBean, parentLayoutHeight);
    }

    /**
     * BannerLayout receives this value through getTimer. HFBannerlayout returns 5 instead.
     */
    @Override
    protected int getTimer() {
        return 15;
    }
}
