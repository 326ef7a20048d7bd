/*
 * Reports the build flavor by comparing BuildConfig.FLAVOR with "dm" or "mm"; for any other flavor
 * both checks return false.
 */
package com.garveto.jinyong.utils;

import com.garveto.jinyong.BuildConfig;

public class FlavorUtil {
    public static boolean isDM(){
        return "dm".equals(BuildConfig.FLAVOR);
    }
    public static boolean isMM(){
        return "mm".equals(BuildConfig.FLAVOR);
    }
}
