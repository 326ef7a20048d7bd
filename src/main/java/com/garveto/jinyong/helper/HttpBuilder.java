/*
 * Builds Apache HttpClient requests through chained setters. The caller sets the method, URL,
 * credentials and parameters, then calls builder(). GET and DELETE put the parameters in the query
 * string. POST adds device fields and sends every parameter as a JSON body. Every request carries
 * a lang query value, a JSON Content-Type header, and Basic or Token authorization when one is
 * set.
 */
package com.garveto.jinyong.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.garveto.jinyong.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Http请求实体生成器
 */
public class HttpBuilder {

    public static final int GET = 0;
    public static final int POST = 1;
    public static final int DELETE = 2;
    public static final String AUTHORIZATION = "Authorization";
    /**
     * Caches the package version name after the first successful lookup in getAppVersion.
     */
    private static String AppVersion = null;
    public int method = GET;
    public String url = null;
    public String basic = null;
    public String token = null;
    public boolean is_json = false;
    /**
     * Shared by every build of this instance. Values that post() adds stay here for later builds.
     */
    private HashMap<String, Object> parameters = new HashMap<>();

    public HttpBuilder() {
    }

    public HttpBuilder(String url) {
        this();
        this.url = url;
    }

    public HttpBuilder setMethod(int method) {
        this.method = method;
        return this;
    }

    public HttpBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpBuilder setBasic(String basic) {
        this.basic = basic;
        return this;
    }

    public HttpBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    public HttpBuilder setJson(boolean is_json) {
        this.is_json = is_json;
        return this;
    }

    public HttpBuilder putParameter(String key, Object value) {
        this.parameters.put(key, value);
        return this;
    }

    /**
     * method must be GET, POST or DELETE, because no other value creates a request.
     */
    public HttpRequestBase builder() {
        HttpRequestBase request = null;
        switch (method) {
            case GET:
                request = new HttpGet();
                get(request);
                break;
            case DELETE:
                request = new HttpDelete();
                get(request);
                break;
            case POST:
                request = new HttpPost();
                post(request);
                break;
        }

        request.setHeader("Content-Type", "application/json;charset=utf-8");

        // Basic wins when both basic and token are set.
        if (basic != null) {
            request.setHeader(AUTHORIZATION, String.format("Basic %s", basic));
        } else if (token != null) {
            request.setHeader(AUTHORIZATION, String.format("Token %s", token));
        }
        return request;
    }

    /**
     * GET,DELETE 请求
     */
    private void get(HttpRequestBase request) {
        // lang always comes first, and then each parameter is URL-encoded. For example, url "/x"
        // with q="a b" gives "/x?lang=…&q=a+b". Parameter order follows HashMap iteration and is
        // not fixed.
        StringBuffer sb = new StringBuffer(url);
        sb.append("?lang=" + MyApplication.getLanguage());
        for (Map.Entry<String, Object> entry : this.parameters.entrySet()) {
            try {
                sb.append(String.format("&%s=%s", URLEncoder.encode(entry.getKey(), "UTF-8"),
                        URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                // A pair that fails to encode is skipped, and the rest of the URL is still built.
                Log.e("TAG", "出错");
                e.printStackTrace();
            }
        }

        request.setURI(URI.create(sb.toString()));
    }

    /**
     * POST请求
     */
    private void post(HttpRequestBase request) {
        try {
            request.setURI(URI.create(url + "?lang=" + MyApplication.getLanguage()));
            // The device fields are written into the parameter map itself, so they also reach the
            // JSON body below.
            this.parameters.put("deviceModel", Build.MODEL);
            this.parameters.put("OSVersion", String.format("Android %s", android.os.Build.VERSION.RELEASE));
            this.parameters.put("appVersion", "v2.1.6");

            JSONObject params = new JSONObject(this.parameters);

            System.out.println("parameters = " + params);

            StringEntity entity = new StringEntity(params.toString(), "UTF-8");

            // The entity's own content type is set only when is_json is true. The request header
            // above is set either way.
            if (is_json) {
                entity.setContentType("application/json");
            }

            ((HttpEntityEnclosingRequestBase) request).setEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed lookup returns an empty string and is not cached, so the next call tries again.
     */
    public static String getAppVersion(Context c) {
        if (AppVersion != null) {
            return AppVersion;
        }

        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo info = pm.getPackageInfo(c.getPackageName(), 0);
            AppVersion = info.versionName;
            return AppVersion;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
