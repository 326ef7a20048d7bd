package com.tanwan.httplibs.callback;

import okhttp3.Response;

/**
 * Stand-in for okhttputils' StringCallback: the answer body as text.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
