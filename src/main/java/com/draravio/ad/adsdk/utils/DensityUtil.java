package com.draravio.ad.adsdk.utils;

import android.content.Context;

/**
 * Screen size in pixels, in the current orientation.
 */
public class DensityUtil {

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeiht(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
