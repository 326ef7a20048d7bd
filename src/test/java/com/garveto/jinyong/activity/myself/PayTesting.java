package com.garveto.jinyong.activity.myself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Support for the payment tests: a fresh signed-in account, the screens they open, dialog texts. */
public final class PayTesting {
    private static int count;

    /** Signs up a new account on the server and stores its answer as the sign-up screen does. */
    public static String signUp() throws Exception {
        final String name = "pay" + System.nanoTime() % 100000000 + (count++);
        final AtomicReference<String> answer = new AtomicReference<String>();
        HttpHelper.emailSignup(name, name, name + "@example.com", "secret99", new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                answer.set(result);
            }

            @Override
            public void onFailure(int statusCode, String result) {
                answer.set(result);
            }
        });
        AppTesting.waitFor(() -> answer.get() != null);
        DBHelper.saveAccoun(new JSONObject(answer.get()));
        assertEquals(name, DBHelper.getAccount().username);
        return name;
    }

    /** Starts the main screen, opens the account tab and clicks a view there. */
    public static Intent fromMyself(int viewId) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_myself).performClick();
        AppTesting.waitFor(() -> true);
        main.findViewById(viewId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppTesting.waitFor(() -> true);
        return activity;
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper a while, for answers that change nothing on the screen. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        AppTesting.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The texts of the latest dialog shown, joined by "|" ("" without one). */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private PayTesting() {
    }
}
