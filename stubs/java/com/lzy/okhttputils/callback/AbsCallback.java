package com.lzy.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for okhttputils' AbsCallback: parseNetworkResponse turns the answer into T on the
 * network thread; onResponse and onError then run on the main thread.
 */
public abstract class AbsCallback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onResponse(boolean isFromCache, T t, Request request, Response response);

    /** A failed call, an answer outside 2xx or a parse error; response is null if none came. */
    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
        if (e != null) {
            e.printStackTrace();
        }
    }
}
