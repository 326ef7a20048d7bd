/*
 * Reads the Android release and the device model straight from android.os.Build, as plain strings.
 */
package com.draravio.ad.adsdk.utils;

import android.os.Build;

public class SystemUtil {

    /** e.g. "11" */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** e.g. "Pixel 5" */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
