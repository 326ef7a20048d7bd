package com.tanwan.httplibs.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Stand-in for okhttputils' Callback: parseNetworkResponse turns the answer into T on the network
 * thread; onResponse or onError then runs on the main thread. id is the request id (always 0).
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
