package com.garveto.jinyong.activity.listenlibrary;

import android.view.MotionEvent;
import android.view.View;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONObject;

/** Signs a fresh account up through the app's call and stores the answer as LoginActivity does. */
final class ListenTesting {
    private static int next;

    static String signUp(int coins) throws Exception {
        DBHelper.clearAccount();
        final String name = "listen" + System.nanoTime() + (next++);
        HttpHelper.emailSignup(name, name, name + "@example.com", "secret99", new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                try {
                    DBHelper.saveAccoun(new JSONObject(result));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
                throw new IllegalStateException(result);
            }
        });
        AppTesting.waitFor(() -> MyApplication.getToken() != null);
        if (coins > 0) {
            AppTesting.SERVER.credit(name, coins);
        }
        return name;
    }

    /** Runs the app's calls one after another, each waiting for the server's answer; returns the answers. */
    static String[] send(Call... calls) throws Exception {
        final String[] answers = new String[calls.length];
        for (int i = 0; i < calls.length; i++) {
            final int at = i;
            calls[i].send(new HttpHelper.Callback() {
                public void onSuccess(int statusCode, String result) {
                    answers[at] = result;
                }

                public void onFailure(int statusCode, String result) {
                    throw new IllegalStateException(result);
                }
            });
            AppTesting.waitFor(() -> answers[at] != null);
        }
        return answers;
    }

    interface Call {
        void send(HttpHelper.Callback callback);
    }

    /** Drags a pull-to-refresh view from its start (down) or its end (up) and lets go. */
    static void pull(View view, boolean fromEnd) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        float step = fromEnd ? -60 : 60;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 21, MotionEvent.ACTION_UP, x, y + 20 * step, 0));
    }

    /** Logged out: the account table outlives a test. */
    static void logOut() {
        DBHelper.clearAccount();
    }

    private ListenTesting() {
    }
}
