/*
 * Counts the app's started activities and marks the app as backgrounded when that count falls to
 * zero outside a configuration change; the next activity start then launches RsSplashActivity with
 * the stored position and layout parameters. A single shared instance holds this state, and
 * nothing happens until init registers it with the Application. Calling init again drops the old
 * registration first.
 */
package com.draravio.ad.adsdk.control;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.draravio.ad.adsdk.bean.SplashLayoutParamsBean;
import com.draravio.ad.adsdk.ui.activity.RsSplashActivity;

/**
 * Shows the splash ad of a position each time the app comes back from the background. It counts
 * the app's started activities; init is called from a visible activity, so the count starts at 1.
 */
public class ForebackControl implements Application.ActivityLifecycleCallbacks {

    /**
     * Created on the first getInstance call, with no synchronization.
     */
    private static ForebackControl mInstance;

    private Application application;
    private String posid;
    private SplashLayoutParamsBean paramsBean;
    private int startedCount;
    private boolean isBackground;

    public static ForebackControl getInstance() {
        if (mInstance == null) {
            mInstance = new ForebackControl();
        }
        return mInstance;
    }

    public void init(Context context, String posid, SplashLayoutParamsBean paramsBean) {
        // Unregistering first keeps a second init from registering the callbacks twice, which
        // would count every start and stop double.
        unRegister();
        this.posid = posid;
        this.paramsBean = paramsBean;
        // The 1 stands for the activity init is called from, which has already started and so
        // never passes through onActivityStarted.
        startedCount = 1;
        isBackground = false;
        application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
    }

    public void unRegister() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
            application = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (isBackground) {
            isBackground = false;
            // When the splash itself is the first activity back, no second splash is launched.
            if (!(activity instanceof RsSplashActivity)) {
                RsSplashActivity.startAct(posid, activity, paramsBean);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // A rotation stops and starts the activity again without leaving the app.
        if (startedCount <= 0 && !activity.isChangingConfigurations()) {
            isBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
