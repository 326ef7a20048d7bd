/*
 * Sends error messages to Android's error log under one fixed tag.
 */
package com.lzy.okhttpserver;

import android.util.Log;

public class L {
    private static final String TAG = "okhttpserver";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
