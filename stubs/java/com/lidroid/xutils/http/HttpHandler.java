/*
 * Unlike xUtils 2, whose HttpHandler is a PriorityAsyncTask over Apache HttpClient and calls the
 * callback's onStart first, this stub is a plain Runnable over HttpURLConnection and never reports
 * a start.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for xUtils 2's HttpHandler: one download into a file, run on its own thread with
 * HttpURLConnection. Its callback hears progress, success, failure or cancellation on the main
 * thread. With autoResume an existing partial file is continued with a Range request; with
 * autoRename the finished file takes the name the server gives in Content-Disposition.
 */
public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private volatile HttpURLConnection connection;

    public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    public State getState() {
        return state;
    }

    /** Stops the download; the callback hears onCancelled instead of any later result. */
    public void cancel() {
        if (state == State.SUCCESS || state == State.FAILURE || state == State.CANCELLED) {
            return;
        }
        state = State.CANCELLED;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onCancelled();
            }
        });
    }

    @Override
    public void run() {
        if (state == State.CANCELLED) {
            return;
        }
        state = State.STARTED;
        File file = new File(target);
        try {
            long done = autoResume && file.isFile() ? file.length() : 0;
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (done > 0) {
                c.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = c.getResponseCode();
            if (code == 416 && done > 0) {
                // The partial file is already whole.
                finish(file, c);
                return;
            }
            if (code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                done = 0;
            }
            long length = c.getContentLengthLong();
            final long total = length < 0 ? -1 : done + length;
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            state = State.LOADING;
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(file, done > 0);
            try {
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (state == State.CANCELLED) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    // Progress is reported at a fixed 500 ms interval, whereas xUtils takes the
                    // interval from the rate set on the callback.
                    if (now - lastReport >= 500) {
                        lastReport = now;
                        loading(total, done);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            loading(total, done);
            finish(file, c);
        } catch (final Exception e) {
            if (state == State.CANCELLED) {
                return;
            }
            state = State.FAILURE;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                }
            });
        }
    }

    private void loading(final long total, final long current) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.CANCELLED) {
                    callBack.onLoading(total, current, false);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void finish(File file, HttpURLConnection c) {
        if (autoRename) {
            String disposition = c.getHeaderField("Content-Disposition");
            Matcher m = Pattern.compile("filename=\"?([^\";]+)\"?").matcher(disposition == null ? "" : disposition);
            if (m.find()) {
                File renamed = new File(file.getParentFile(), new File(m.group(1)).getName());
                if (!renamed.exists() && file.renameTo(renamed)) {
                    file = renamed;
                }
            }
        }
        state = State.SUCCESS;
        final ResponseInfo<T> info = new ResponseInfo<T>((T) file);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }
}
