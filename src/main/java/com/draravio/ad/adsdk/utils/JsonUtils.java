package com.draravio.ad.adsdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * json工具类
 */
public class JsonUtils {
    private static Gson gson = new Gson();


    private JsonUtils() {
    }

    /**
     * Serializes the specified object into its equivalent Json representation.
     *
     * @param src the object for which Json representation is to be created
     * @return Json representation of {@code src}, or {@code null} on a syntax error.
     */
    public static String toJson(Object src) {
        String jsonStr = null;
        if (src == null) {
            // A null source is written as the JSON literal null instead of going to Gson's object
            // path.
            jsonStr = gson.toJson(JsonNull.INSTANCE);
        } else {
            try {
                jsonStr = gson.toJson(src);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return jsonStr;
    }

    /**
     * Deserializes the specified Json into an object of the specified class. For generic types,
     * use {@link #fromJson(String, Type)} instead.
     *
     * @param json     the string from which the object is to be deserialized
     * @param classOfT the class of T
     * @param <T>      the type of the desired object
     * @return the deserialized object, or {@code null} if {@code json} is not valid for classOfT.
     */
    public static <T> Object fromJson(String json, Class<T> classOfT) {
        Object obj = null;
        try {
            // The cast picks the Type overload, so the result comes back as Object, not T.
            obj = gson.fromJson(json, (Type) classOfT);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Deserializes the specified Json into an object of the specified type. This method
     * is useful if the specified object is a generic type.
     *
     * @param json    the string from which the object is to be deserialized
     * @param typeOfT the specific genericized type of the result
     * @return the deserialized object, or {@code null} if {@code json} is not valid for typeOfT.
     */
    public static Object fromJson(String json, Type typeOfT) {
        Object obj = null;
        try {
            obj = gson.fromJson(json, typeOfT);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 通过某个KEY得到指定VALUE
     */
    public static String getValue(String json, String key) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing key or unparseable json is caught and leaves the result null.
            str = jsonObject.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * object方式读取
     */
    public static JSONObject getArray(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 获取list内容
     */
    public static String getListValue(String json) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Reads the fixed key "list"; on any failure the result stays null.
            str = jsonObject.getString("list");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 通过某个KEY得到指定VALUE
     */
    public static Double getDoubleValue(String json, String key) {
        Double rs = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The boxed result stays null when the key is missing, the value is not numeric or the
            // json does not parse.
            rs = jsonObject.getDouble(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    public static int getIntValue(String json, String key) {
        // Any failure returns 0, which cannot be told apart from a stored 0.
        int rs = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            rs = jsonObject.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }
}
