package com.lzy.okhttputils.request;

import okhttp3.Request;

/**
 * Stand-in for okhttputils' GetRequest: a plain GET.
 */
public class GetRequest extends BaseRequest {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder newBuilder() {
        return new Request.Builder().get();
    }
}
