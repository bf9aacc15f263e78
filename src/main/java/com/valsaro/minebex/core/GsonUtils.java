/*
 * Wraps Gson. Reads go through one lazily built instance that writes nulls and skips HTML
 * escaping, while each toJson call builds a default Gson that omits null fields and escapes HTML.
 */
package com.valsaro.minebex.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

public final class GsonUtils {

	private static Gson gson;
	
	private static Gson getGson() {
		if (gson == null) {
			gson = new GsonBuilder()
			.serializeNulls()
			.disableHtmlEscaping()
			.create();
		}
		return gson;
	}
	
	public static String toJson(Object src) {
		return new Gson().toJson(src);
	}
	
	public static String toJson(Object src, Type typeOfSrc) {
		return new Gson().toJson(src, typeOfSrc);
	}
	
	public static <T> T fromJson(String json, Class<T> classOfT) {
		return getGson().fromJson(json, classOfT);
	}
	
	/**
	 * The Type form lets callers such as handleParams read generic types.
	 */
	public static <T> T fromJson(String json, Type typeOfT) {
		return getGson().fromJson(json, typeOfT);
	}
	
	public static <T> T fromJson(JsonReader jsonReader, Type typeOfT) {
		return getGson().fromJson(jsonReader, typeOfT);
	}
}
