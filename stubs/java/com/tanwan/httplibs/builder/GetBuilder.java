package com.tanwan.httplibs.builder;

import com.garveto.jinyong.helper.ServerAddress;
import com.tanwan.httplibs.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Stand-in for okhttputils' GetBuilder: a GET whose params are added to the URL's query.
 */
public class GetBuilder {
    private String url;
    private Object tag;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public GetBuilder url(String url) {
        // Unlike okhttputils, which keeps the URL as given, this stub maps it through
        // ServerAddress.of first.
        this.url = ServerAddress.of(url);
        return this;
    }

    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetBuilder addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public GetBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public GetBuilder addParams(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public RequestCall build() {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            httpUrl.addQueryParameter(param.getKey(), param.getValue());
        }
        Request.Builder request = new Request.Builder().url(httpUrl.build()).tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        return new RequestCall(request.build());
    }
}
