package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Stand-in for xUtils 2's HttpUtils: only download(), which fetches a URL into a file on a
 * background thread (see HttpHandler).
 */
public class HttpUtils {

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, autoRename, callBack);
        new Thread(handler, "HttpUtils.download").start();
        return handler;
    }
}
