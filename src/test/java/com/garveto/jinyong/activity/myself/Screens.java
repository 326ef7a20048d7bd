package com.garveto.jinyong.activity.myself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the account screens: following the app from screen to screen, its dialogs and toasts. */
final class Screens {
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));

    /** A name (and a phone number) no other test uses. */
    static String unique(String prefix) {
        return prefix + SEQ.incrementAndGet();
    }

    private static final Map<Activity, ActivityController<?>> OPEN = new IdentityHashMap<>();

    /** Logged out, no screen open: the stored account outlives a test (DBHelper keeps its database). */
    static void reset() {
        DBHelper.clearAccount();
        OPEN.clear();
    }

    /** Starts a screen from an intent (as another app or the system would), set up and resumed. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPEN.put(controller.get(), controller);
        return controller.get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /** The screen comes to the front again: paused, then resumed. */
    static void resume(Activity activity) {
        OPEN.get(activity).pause().resume();
    }

    /** The screen the activity has just started, as the app started it, set up and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull("nothing started", intent);
        } while (!expected.getName().equals(intent.getComponent().getClassName()));
        return start(expected, intent);
    }

    /** The finished screen's result, delivered to the screen that started it for a result. */
    static void back(Activity parent, Activity child) {
        assertTrue("still open", child.isFinishing());
        OPEN.get(parent).pause();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        OPEN.get(parent).resume();
    }

    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The message of the dialog shown last (the app's AlertView or a plain AlertDialog). */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        TextView message = (TextView) dialog.findViewById(R.id.alert_message);
        return message != null ? message.getText().toString() : shadowOf((android.app.AlertDialog) dialog).getMessage().toString();
    }

    /** Waits until the app's dialog shown last has this message. */
    static void awaitDialog(final String message) throws Exception {
        AppTesting.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.alert_message);
            return text != null && message.equals(text.getText().toString());
        });
    }

    /** Clicks the positive button of the app's dialog shown last. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a new toast appears, and answers its text. */
    static String awaitToast() throws Exception {
        final int shown = ShadowToast.shownToastCount();
        AppTesting.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    /** Runs one of HttpHelper's requests and answers {status, body} once it is answered. */
    static String[] call(Consumer<HttpHelper.Callback> request) throws Exception {
        final String[] answer = new String[2];
        request.accept(new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                answer[1] = result;
                answer[0] = String.valueOf(statusCode);
            }

            @Override
            public void onFailure(int statusCode, String result) {
                onSuccess(statusCode, result);
            }
        });
        AppTesting.waitFor(() -> answer[0] != null);
        return answer;
    }

    /** Signs up a new account by phone (zone 86) with the server's code; answers the number. */
    static String phoneAccount(String password) throws Exception {
        final String number = "137" + unique("1000");
        call(cb -> HttpHelper.requestCode(number, "86", "sign_up", cb));
        final String code = AppTesting.SERVER.sentCode("86" + number);
        assertEquals("200", call(cb -> HttpHelper.phoneRegister(number, "86", code, password, "sms", cb))[0]);
        return number;
    }

    /** Logs in as LoginActivity does: the server's answer to HttpHelper.login stored with DBHelper. */
    static void logIn(String username, String password) throws Exception {
        String[] answer = call(cb -> HttpHelper.login(username, password, cb));
        assertEquals(answer[1], "200", answer[0]);
        DBHelper.saveAccoun(new JSONObject(answer[1]));
    }

    /** A new account (username = password = name, e-mail name@example.com), logged in. */
    static String newAccount() throws Exception {
        final String name = unique("user");
        assertEquals("200", call(cb -> HttpHelper.emailSignup(name, "新人", name + "@example.com", name, cb))[0]);
        logIn(name, name);
        return name;
    }

    private Screens() {
    }
}
