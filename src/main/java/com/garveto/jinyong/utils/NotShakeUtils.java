/*
 * Debounces clicks across the whole app with one static timestamp; a call returns true only if
 * more than DELAY ms have passed since the last accepted call.
 */
package com.garveto.jinyong.utils;

/**
 * 实现防抖动
 */
public class NotShakeUtils {
    public static final int DELAY = 1000;
    private static long lastClickTime = 0l;

    public static boolean isNotFastClick(){
        long time = System.currentTimeMillis();
        // A refused call leaves lastClickTime unchanged: after a click accepted at t, a click at
        // t+600 is refused and one at t+1200 is accepted.
        if (time - lastClickTime > DELAY){
            lastClickTime = time;
            return true;
        }
        return false;
    }
}
