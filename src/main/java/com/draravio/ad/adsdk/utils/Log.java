/*
 * Forwards info and error lines to android.util.Log, writing a null message as the text "null".
 */
package com.draravio.ad.adsdk.utils;

/**
 * android.util.Log under the SDK's own name.
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
