/*
 * Parses JSON into the given class like GsonUtil, but catches any exception and returns null.
 */
package com.garveto.jinyong.utils;

import com.google.gson.Gson;

public class GsonUtil2 {
    public <T> T parseJson(String json, Class<T> clazz){
        T t = null;
        try {
            t = new Gson().fromJson(json, clazz);
        } catch (Exception e) {

        }
        return t;
    }
}
