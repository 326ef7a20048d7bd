package com.tanwan.httplibs.request;

import com.tanwan.httplibs.OkHttpUtils;
import com.tanwan.httplibs.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for okhttputils' RequestCall: sends a built request and reports to the callback on the
 * main thread (onError for a failed call, an answer outside 2xx or a parse error). A cancelled
 * call reports nothing.
 */
public class RequestCall {
    private final Request request;
    private long connTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public <T> void execute(final Callback<T> callback) {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (connTimeOut > 0) {
            client = client.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build();
        }
        // Neither onBefore, onAfter nor inProgress is called, unlike okhttputils, which calls them
        // around and during the request.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response's code is: " + response.code());
                    }
                    final T result = callback.parseNetworkResponse(response, 0);
                    OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            // okhttputils reports a cancelled call that got an answer to onError
                            // as "Canceled!"; this stub drops it silently.
                            if (!call.isCanceled()) {
                                callback.onResponse(result, 0);
                            }
                        }
                    });
                } catch (Exception e) {
                    error(call, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void error(final Call call, final Exception e, final Callback<?> callback) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onError(call, e, 0);
                }
            }
        });
    }
}
