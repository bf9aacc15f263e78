/*
 * Converts objects to and from JSON through one shared Gson, reading from a string or a streaming
 * JsonReader.
 */
package com.minebex.android.hbrouter.util;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

public final class JsonUtil {
    /**
     * Gson instances are thread-safe, so one instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(JsonReader reader, Class<T> clazz) {
        return GSON.fromJson(reader, clazz);
    }
}
