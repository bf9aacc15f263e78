/*
 * Static helpers that read Gson JsonObject trees without throwing on null input or missing keys,
 * falling back to empty strings, false, null or empty maps.
 */
package com.valsaro.minebex.hbhotplugui.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class JsonHelper {
    //JsonObject 的工具方法
    public static String getString(JsonObject destination, String fieldName) {
        // A missing field, JSON null, array or object all return ""; only primitives are
        // converted, so a number 5 comes back as "5".
        if (null != destination && null != destination.get(fieldName) && destination.get(fieldName).isJsonPrimitive()) {
            return destination.get(fieldName).getAsString();
        }
        return "";
    }

    public static boolean getBoolean(JsonObject destination, String fieldName) {
        if (null != destination && null != destination.get(fieldName) && destination.get(fieldName).isJsonPrimitive()) {
            return destination.get(fieldName).getAsBoolean();
        }
        return false;
    }

    public static Map<String, Object> toMap(JsonObject jsonObject) {
        Map<String, Object> result = new HashMap<>();

        if (null == jsonObject) {
            return result;
        }

        // Values stay JsonElement instances; nested objects and arrays are not unwrapped into maps
        // or lists.
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    public static <T> T fromJson(JsonObject jsonObject, Class<T> clz) {

        if (null == jsonObject) {
            return null;
        }

        // A fresh Gson with default settings is built per call.
        Gson gson = new Gson();
        return gson.fromJson(jsonObject, clz);
    }

    public static boolean isEmpty(JsonObject jsonObject) {
        // An object with no members counts as empty, so hasKey is false for it without checking
        // the key.
        return null == jsonObject || jsonObject.size() <= 0;
    }

    public static boolean hasKey(JsonObject jsonObject, String key) {
        return !JsonHelper.isEmpty(jsonObject) && jsonObject.has(key);
    }

    public static Map<String, Object> getChildMap(JsonObject jsonObject, String key) {
        Map<String, Object> result = new HashMap<>();

        // Returns an empty map when the key is absent or its value is not a JSON object.
        if (null == jsonObject || !jsonObject.has(key) || !jsonObject.get(key).isJsonObject()) {
            return result;
        }
        for (Map.Entry<String, JsonElement> entry : jsonObject.getAsJsonObject(key).entrySet()) {
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }
}
