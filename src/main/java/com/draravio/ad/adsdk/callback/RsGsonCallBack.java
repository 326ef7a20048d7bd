package com.draravio.ad.adsdk.callback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tanwan.httplibs.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reads the ad server's JSON answer into T (the type argument of the subclass). An answer whose
 * "code" is not 0 is the server's refusal (e.g. no plan for the position): like a network or
 * parse failure it ends in onResponseError with the server's "msg" and code, -1 for the others.
 */
public abstract class RsGsonCallBack<T> extends Callback<T> {

    private static final Gson gson = new Gson();

    private Type mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        JsonObject json = gson.fromJson(response.body().string(), JsonObject.class);
        if (json.has("code") && json.get("code").getAsInt() != 0) {
            throw new ServerException(json.get("code").getAsInt(),
                    json.has("msg") ? json.get("msg").getAsString() : "");
        }
        return gson.fromJson(json, mType);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onResponseError(String.valueOf(e.getMessage()), e instanceof ServerException ? ((ServerException) e).code : -1);
    }

    @Override
    public void onResponse(T response, int id) {
        onResponseSucc(response);
    }

    public abstract void onResponseSucc(T t);

    public abstract void onResponseError(String msg, int code);

    private static class ServerException extends Exception {

        private final int code;

        ServerException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
