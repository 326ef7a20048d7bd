/*
 * Parses a JSON string into the given class with a new Gson; parse errors reach the caller.
 */
package com.garveto.jinyong.utils;

import com.google.gson.Gson;

public class GsonUtil {
    public <T> T parseJson(String json, Class<T> clazz){
        return new Gson().fromJson(json, clazz);
    }
}
