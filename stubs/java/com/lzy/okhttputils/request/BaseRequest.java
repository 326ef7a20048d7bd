package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.model.HttpHeaders;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for okhttputils' BaseRequest: sends the request with its headers on the shared client
 * and reports to the callback on the main thread.
 */
public abstract class BaseRequest {
    protected final String url;
    private final HttpHeaders headers = new HttpHeaders();

    protected BaseRequest(String url) {
        this.url = url;
    }

    protected abstract Request.Builder newBuilder();

    public BaseRequest headers(HttpHeaders headers) {
        this.headers.headersMap.putAll(headers.headersMap);
        return this;
    }

    public <T> void execute(final AbsCallback<T> callback) {
        Request.Builder builder = newBuilder().url(url);
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        final Request request = builder.build();
        // Neither onBefore nor onAfter is called here, unlike okhttputils, which calls both around
        // each request.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callback, call, null, e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + request.url());
                    }
                    final T data = callback.parseNetworkResponse(response);
                    OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            // isFromCache is always false here; okhttputils can answer from its
                            // cache first, depending on the request's cache mode.
                            callback.onResponse(false, data, request, response);
                        }
                    });
                } catch (Exception e) {
                    error(callback, call, response, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void error(final AbsCallback<?> callback, final Call call, final Response response,
                              final Exception e) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(false, call, response, e);
            }
        });
    }
}
