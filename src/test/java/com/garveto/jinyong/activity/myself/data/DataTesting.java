package com.garveto.jinyong.activity.myself.data;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.MyApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** For the account-data tests: plain calls to the server, as the stored account, to set up its state. */
final class DataTesting {

    /** One request as the stored account; answers the body, fails on an error status. */
    static String call(String method, String path, JSONObject body) throws Exception {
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

    static View click(AdapterView<?> list, int position) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        View row = adapter.getView(position, null, list);
        list.performItemClick(row, position, adapter.getItemId(position));
        return row;
    }

    private DataTesting() {
    }
}
