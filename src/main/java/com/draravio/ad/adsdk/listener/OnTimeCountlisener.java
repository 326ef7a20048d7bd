package com.draravio.ad.adsdk.listener;

/**
 * Gives a banner page its display time (seconds) from the plan.
 */
public interface OnTimeCountlisener {

    void onTimesUp(int index, int newtime);
}
