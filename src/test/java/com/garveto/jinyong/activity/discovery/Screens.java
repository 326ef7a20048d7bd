package com.garveto.jinyong.activity.discovery;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.ProgramsTo;

import org.json.JSONObject;
import org.robolectric.Robolectric;


import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the discovery tests: the pull gesture, the next screen an activity opens, a
 * fresh account logged in the way LoginActivity stores it, and a live programme with time left.
 */
public final class Screens {

    /** Drags the pull-to-refresh view down from its top (or up from its bottom) and lets go. */
    public static void pull(View view, boolean down) {
        float x = view.getWidth() / 2f;
        float from = down ? 5 : view.getHeight() - 5;
        float to = down ? from + view.getHeight() : from - view.getHeight();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Waits for the screen the activity starts next. */
    public static Intent next(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        AppTesting.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The screen of the given type that the activity has started so far, or null. */
    public static Intent started(Activity activity, Class<? extends Activity> type) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppTesting.waitFor(() -> true);
        return activity;
    }

    /** Signs up a new account and stores the answer as LoginActivity does. */
    public static void login() throws Exception {
        final String name = "d" + System.nanoTime();
        final boolean[] done = new boolean[1];
        HttpHelper.emailSignup(name, name, name + "@example.com", "secret99", new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                try {
                    DBHelper.saveAccoun(new JSONObject(result));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                done[0] = true;
            }

            @Override
            public void onFailure(int statusCode, String result) {
                throw new IllegalStateException(result);
            }
        });
        AppTesting.waitFor(() -> done[0]);
    }

    /**
     * Whether the programme shown first has been on for 2 s and has 8 s left; if not, waits until
     * it has been on for 2 s or the next one has.
     */
    public static boolean steady(AdapterView<?> grid) throws Exception {
        ProgramsTo live = (ProgramsTo) grid.getAdapter().getItem(0);
        long now = System.currentTimeMillis();
        long left = TimeHelper.timeToMillis(live.getEnd()) - now;
        if (left > 8000 && now - TimeHelper.timeToMillis(live.getStart()) > 2000) {
            return true;
        }
        Thread.sleep(left > 8000 ? 2500 : Math.max(left, 0) + 2500);
        return false;
    }

    private Screens() {
    }
}
