package com.lzy.okhttputils.model;

import java.util.LinkedHashMap;

/**
 * Stand-in for okhttputils' HttpHeaders: request headers by name.
 */
public class HttpHeaders {
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        headersMap.put(key, value);
    }
}
