package com.garveto.jinyong.activity.myself.data;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.helper.DBHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the account-data tests: a fresh account registered on the replacement server and stored the
 * way LoginActivity stores a login answer, and plain calls to the server to set up its state.
 */
final class DataTesting {
    private static final AtomicInteger COUNT = new AtomicInteger();
    static String token;

    /** Registers a new account, stores its answer through DBHelper and answers it. */
    static JSONObject register() throws Exception {
        String name = "data" + System.nanoTime() + COUNT.incrementAndGet();
        token = null;
        JSONObject account = new JSONObject(call("POST", "/api/v2/account/signup/email", new JSONObject()
                .put("username", name).put("nickname", "昵称" + name.substring(name.length() - 4))
                .put("password", "secret99")));
        return store(account);
    }

    /** Logs a seed account in (read-only use) and stores the answer. */
    static JSONObject login(String username, String password) throws Exception {
        token = null;
        return store(new JSONObject(call("POST", "/api/v2/account/login", new JSONObject()
                .put("username", username).put("password", password))));
    }

    private static JSONObject store(JSONObject account) throws Exception {
        token = account.getString("token");
        DBHelper.saveAccoun(account);
        return account;
    }

    /** One request as the stored account; answers the body, fails on an error status. */
    static String call(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppTesting.SERVER.url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Token " + token);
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

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list's data rows, without header and footer views. */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View click(AdapterView<?> list, int position) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        View row = adapter.getView(position, null, list);
        list.performItemClick(row, position, adapter.getItemId(position));
        return row;
    }

    /** The next activity the given one started; fails when it started none. */
    static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing started");
        }
        return intent;
    }

    private DataTesting() {
    }
}
