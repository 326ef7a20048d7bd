package com.garveto.jinyong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draravio.ad.adsdk.RsSDK;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.utils.NotShakeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import server.JinyongServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the replacement server, started once with jinyong.server pointing at it before
 * any app class reads an address; a fresh start for each test; waits that run the main looper while
 * requests answer; and the steps many tests share (an account, screens, dialogs, toasts, texts).
 */
public final class AppTesting {
    public static final JinyongServer SERVER = start();
    /** The password of the accounts signUp makes. */
    public static final String PASSWORD = "secret99";
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));
    private static final Map<Activity, ActivityController<?>> OPEN = new IdentityHashMap<>();

    private static JinyongServer start() {
        try {
            JinyongServer server = new JinyongServer();
            server.start(0);
            System.setProperty("jinyong.server", server.url());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric runs this before each test sets up its application (it is named in
     * META-INF/services): each test starts as the app's process would, whatever ran before it.
     */
    public static final class Fresh implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            fresh();
        }
    }

    /**
     * The tests share one process: the last test's requests finish first (Robolectric then drops
     * what they posted to the main looper), and the state the process keeps is set back as a new
     * process has it: no subscribers left on the event bus, the VIP reminder due, no player mode,
     * the ad SDK not started, no click just made, logged out (DBHelper keeps its database).
     */
    static void fresh() {
        SERVER.url();
        long end = System.currentTimeMillis() + 10000;
        while (busy() && System.currentTimeMillis() < end) {
            SystemClock.sleep(20);
        }
        OPEN.clear();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "alert", true);
        PlayerService.mPlayModle = 0;
        PlayerService.isPlay = false;
        PlayerService.currentPosition = -1;
        PlayerService.mBookId = -1;
        PlayerService.mAction = null;
        PlayerService.eventUrl = null;
        RsSDK.getInstance().onActivityDestroy();
        ReflectionHelpers.setStaticField(NotShakeUtils.class, "lastClickTime", 0L);
        if (ReflectionHelpers.getStaticField(DBHelper.class, "self") != null) {
            DBHelper.clearAccount();
        }
    }

    /**
     * Whether the app has work on its way: an AsyncTask (HttpHelper's requests), an OkHttp call, an
     * image the ad SDK's image loader is loading, MyApplication's threadHandler's queue, or a request
     * the server is answering.
     */
    private static boolean busy() {
        Object serial = AsyncTask.SERIAL_EXECUTOR;
        synchronized (serial) {
            if (ReflectionHelpers.getField(serial, "mActive") != null) {
                return true;
            }
        }
        Object images = ReflectionHelpers.getStaticField(ImageLoader.class, "instance");
        Object engine = images == null ? null : ReflectionHelpers.getField(images, "engine");
        if (engine != null) {
            for (String executor : new String[]{"taskDistributor", "taskExecutor", "taskExecutorForCachedImages"}) {
                if (busy(ReflectionHelpers.getField(engine, executor))) {
                    return true;
                }
            }
        }
        return busy(AsyncTask.THREAD_POOL_EXECUTOR)
                || calls(ReflectionHelpers.getStaticField(com.lzy.okhttputils.OkHttpUtils.class, "instance"))
                || calls(ReflectionHelpers.getStaticField(com.tanwan.httplibs.OkHttpUtils.class, "instance"))
                || queued(MyApplication.threadHandler)
                || !SERVER.idle();
    }

    /** Whether a mark posted to the handler now waits behind its work for more than a moment. */
    private static boolean queued(Handler handler) {
        CountDownLatch mark = new CountDownLatch(1);
        try {
            return handler != null && handler.post(mark::countDown) && !mark.await(50, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean busy(Object executor) {
        return executor != null && (((ThreadPoolExecutor) executor).getActiveCount() > 0
                || !((ThreadPoolExecutor) executor).getQueue().isEmpty());
    }

    private static boolean calls(Object okHttpUtils) {
        if (okHttpUtils == null) {
            return false;
        }
        Dispatcher dispatcher = ((OkHttpClient) ReflectionHelpers.callInstanceMethod(okHttpUtils, "getOkHttpClient")).dispatcher();
        return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0;
    }

    /** Runs the main looper until done answers true, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits until the app's requests are answered and their answers handled, for answers that change nothing on the screen. */
    public static void settle() throws Exception {
        waitFor(() -> !busy() && idled() && !busy());
    }

    private static boolean idled() {
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** A name (or a number) no other test uses. */
    public static String unique(String prefix) {
        return prefix + SEQ.incrementAndGet();
    }

    // ---------------------------------------------------------------- the account

    /**
     * Signs up a new account (nickname 新人, password PASSWORD, e-mail name@example.com) and stores
     * the server's answer as the sign-up screen does; answers its username.
     */
    public static String signUp() throws Exception {
        final String name = unique("user");
        String[] answer = call(cb -> HttpHelper.emailSignup(name, "新人", name + "@example.com", PASSWORD, cb));
        assertEquals(answer[1], "200", answer[0]);
        DBHelper.saveAccoun(new JSONObject(answer[1]));
        assertEquals(name, DBHelper.getAccount().username);
        return name;
    }

    /** Logs in as LoginActivity does: the server's answer to HttpHelper.login stored with DBHelper. */
    public static void logIn(String username, String password) throws Exception {
        String[] answer = call(cb -> HttpHelper.login(username, password, cb));
        assertEquals(answer[1], "200", answer[0]);
        DBHelper.saveAccoun(new JSONObject(answer[1]));
    }

    /** Runs one of HttpHelper's requests and answers {status, body} once it is answered. */
    public static String[] call(Consumer<HttpHelper.Callback> request) throws Exception {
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
        waitFor(() -> answer[0] != null);
        return answer;
    }

    /** Runs one of HttpHelper's requests that must succeed; answers the body. */
    public static String send(Consumer<HttpHelper.Callback> request) throws Exception {
        String[] answer = call(request);
        assertTrue(answer[1], Integer.parseInt(answer[0]) <= 300);
        return answer[1];
    }

    /** One request as the stored account; answers the body, fails on an error status. */
    public static String call(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppTesting.SERVER.url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        if (MyApplication.getToken() != null) {
            connection.setRequestProperty("Authorization", "Token " + MyApplication.getToken());
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
        }
        String text = answer.toString("UTF-8");
        if (status >= 400) {
            throw new AssertionError(method + " " + path + ": " + status + " " + text);
        }
        return text;
    }

    // ---------------------------------------------------------------- screens

    /** Starts a screen from an intent (as another app or the system would), set up and resumed. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPEN.put(controller.get(), controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /** The screen comes to the front again: paused, then resumed. */
    public static void resume(Activity activity) {
        OPEN.get(activity).pause().resume();
    }

    /** The finished screen's result, delivered to the screen that started it for a result. */
    public static void back(Activity parent, Activity child) {
        assertTrue("still open", child.isFinishing());
        OPEN.get(parent).pause();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        OPEN.get(parent).resume();
    }

    /** Waits for the screen the activity starts next. */
    public static Intent next(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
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

    /** The screen the activity has started of the given type, as the app started it, set up and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = started(from, expected);
        assertNotNull("nothing started", intent);
        return start(expected, intent);
    }

    public static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list's data rows, without header and footer views. */
    public static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Creates the player service and lets the app bind it, as the system would; answers the service. */
    public static PlayerService playerService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, PlayerService.class);
        PlayerService service = Robolectric.buildService(PlayerService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, PlayerService.class), service.onBind(bind));
        return service;
    }

    /** Drags a pull-to-refresh view from its start (down) or its end (up) and lets go. */
    public static void pull(View view, boolean fromEnd) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        float step = fromEnd ? -60 : 60;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 21, MotionEvent.ACTION_UP, x, y + 20 * step, 0));
    }

    // ---------------------------------------------------------------- dialogs and toasts

    /** The message of the dialog shown last (the app's AlertView or a plain AlertDialog). */
    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        TextView message = (TextView) dialog.findViewById(R.id.alert_message);
        return message != null ? message.getText().toString() : shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    /** Waits until the app's dialog shown last has this message. */
    public static void awaitDialog(final String message) throws Exception {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.alert_message);
            return text != null && message.equals(text.getText().toString());
        });
    }

    /** Clicks the positive button of the app's dialog shown last. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
    }

    /** The texts of the latest dialog shown, joined by "|" ("" without one). */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** The texts of the view and the views in it, each followed by "|". */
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

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a new toast appears, and answers its text. */
    public static String awaitToast() throws Exception {
        final int shown = ShadowToast.shownToastCount();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    private AppTesting() {
    }
}
