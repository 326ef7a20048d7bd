package com.download.loadTop;

import android.app.Activity;

import com.draravio.ad.adsdk.RsSDK;

/**
 * Stand-in for the outside ad loader package com.download.loadTop: starts the bundled ad SDK
 * (its keys come from the manifest's meta-data) with the splash position, and shows its dialog ad
 * on the main screen.
 */
public class CommonUtil2 {
    public static final String POSID = "10001";
    public static final String DIALOG_POSID = "10004";

    public static void loadAd2(Activity activity) {
        RsSDK.getInstance().init(activity, POSID);
        RsSDK.getInstance().showInterstitialView(activity, DIALOG_POSID);
    }
}
