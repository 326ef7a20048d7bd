package com.draravio.ad.adsdk.ui;

import android.app.Activity;

import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.ui.base.BannerLayout;

public class HFBannerlayout extends BannerLayout {

    public HFBannerlayout(Activity activity, AdTypeInfoBean adTypeInfoBean) {
        super(activity, adTypeInfoBean);
    }

    public HFBannerlayout(Activity activity, AdTypeInfoBean adTypeInfoBean, int parentLayoutHeight) {
        super(activity, adTypeInfoBean, parentLayoutHeight);
    }

    /**
     * BannerLayout receives this value through getTimer. CYBannerlayout returns 15 instead.
     */
    @Override
    protected int getTimer() {
        return 5;
    }
}
