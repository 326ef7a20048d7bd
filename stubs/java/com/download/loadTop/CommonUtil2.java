package com.download.loadTop;

import android.app.Activity;

import com.draravio.ad.adsdk.RsSDK;

/**
 * Stand-in for the outside ad loader package com.download.loadTop: starts the bundled ad SDK
 * (its keys come from the manifest's meta-data) and shows its dialog ad on the main screen.
 */
public class CommonUtil2 {
    public static final String POSID = "10001";

    public static void loadAd2(Activity activity) {
        RsSDK.getInstance().init(activity, POSID);
        RsSDK.getInstance().showInterstitialView(activity, POSID);
    }
}
