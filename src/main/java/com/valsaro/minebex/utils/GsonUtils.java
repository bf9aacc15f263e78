/*
 * Wraps Gson for JSON conversion. Parsing goes through one shared instance that getGson builds
 * lazily, while serialization builds a fresh default Gson on each call. The Safe variants turn
 * failures into null, and fromJsonSafe also reports class-change errors to the Bugly crash
 * reporter.
 */
package com.valsaro.minebex.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Type;

public final class GsonUtils {
    private static Gson gson;

    /**
     * Built on the first call and reused after that; it writes null fields and leaves HTML
     * characters such as < and > unescaped.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        }
        return gson;
    }

    public static String toJson(Object src) {
        // This uses a default Gson rather than getGson, so the output omits null fields and
        // escapes HTML characters, unlike the shared instance.
        Gson gson = new Gson();
        return gson.toJson(src);
    }

    public static String toJsonType(Object src, Type typeOfSrc) {
        Gson gson = new Gson();
        return gson.toJson(src, typeOfSrc);
    }

    public static <T> T fromJsonSafe(String json, Class<T> clazz) {
        try {
            try {
                return getGson().fromJson(json, clazz);
            } catch (IncompatibleClassChangeError e) {
                // Only this error is reported, carrying the class's simple name and the raw JSON;
                // parse errors are only printed, and any other Throwable becomes null in the outer
                // catch.
                e.printStackTrace();
                CrashReport
                        .postCatchedException(new IncompatibleClassChangeError("clazzName:" + clazz.getSimpleName() + "; json:" + json));
                return null;
            } catch (JsonParseException e) {
                e.printStackTrace();
                return null;
            }
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Unlike the Safe variants, parse errors propagate to the caller.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return getGson().fromJson(json, clazz);
    }

    public static <T> T fromJsonType(String json, Type cls) {
        return getGson().fromJson(json, cls);
    }

    public static <T> T fromJsonReader(JsonReader reader, Type cls) {
        return getGson().fromJson(reader, cls);
    }

    public static <T> T fromJsonElementSafe(JsonElement json, Type cls) {
        try {
            try {
                return getGson().fromJson(json, cls);
            } catch (Exception e) {
                // Exceptions are printed and mapped to null; the outer catch also turns Errors
                // into null, without printing them.
                e.printStackTrace();
                return null;
            }
        } catch (Throwable e) {
            return null;
        }
    }

    public static <T> T fromJsonElement(JsonElement json, Type cls) {
        return getGson().fromJson(json, cls);
    }

}
