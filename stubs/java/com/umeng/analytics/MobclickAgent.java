package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's MobclickAgent: page statistics are not collected here; records nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
