package com.draravio.ad.adsdk.utils;

/**
 * The SDK's log, under the tag "draravio".
 */
public class RsLogUtils {

    private static final String TAG = "draravio";

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }
}
