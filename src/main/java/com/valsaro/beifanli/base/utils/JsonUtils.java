/*
 * Gson helpers that parse JSON into objects and serialise objects back to JSON, returning null
 * instead of throwing on most parse failures. The parsing methods share one lazily built Gson,
 * while the toJson methods build a default Gson on every call.
 */
package com.valsaro.beifanli.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Type;

public final class JsonUtils {

	/**
	 * Built on the first getGson call. It serialises nulls and leaves HTML characters unescaped.
	 */
	private static Gson gson;

	public static Gson getGson() {
		if (gson == null) {
			gson = new GsonBuilder()
					.serializeNulls()
					.disableHtmlEscaping()
					.create();
		}

		return gson;
	}

	/**
	 * json串转换成相应的bean
	 */
	public static <T> T fromJson(String src, Class<T> clsz){
		T t = null;
		try {
			t = getGson().fromJson(src, clsz);
		} catch (IncompatibleClassChangeError e) {
			e.printStackTrace();

			// IncompatibleClassChangeError is reported to Bugly with the class name and the raw
			// JSON. JsonParseException is only printed and any other Throwable is swallowed, and
			// every failure returns null.
			IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError("clazzName:" + clsz.getSimpleName() + "; json:" + src);
			CrashReport.postCatchedException(incompatibleClassChangeError);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// 其他异常忽略
		}

		return t;
	}

	public static <T> T fromJsonSafe(String src, Class<T> clsz) {
		try {
			// Only Exception is caught, so Errors such as IncompatibleClassChangeError propagate,
			// unlike in fromJson(String, Class).
			return getGson().fromJson(src, clsz);
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}

	}


	/**
	 * json串转换成相应的bean
	 */
	public static <T> T fromJson(String src, Type clsz){
		T t = null;
		try {
			t = getGson().fromJson(src, clsz);
		}catch (Exception e){
			e.printStackTrace();
		}

		return t;
	}

	/**
	 * json串转换成相应的bean
	 */
	public static <T> T fromJson(JsonReader json, Type typeOfT){
		T t = null;
		try {
			t = getGson().fromJson(json, typeOfT);
		}catch (Exception e){
			e.printStackTrace();
		}

		return t;
	}

	/**
	 * json串转换成相应的bean
	 */
	public static <T> T fromJson(JsonElement json, Type typeOfT){
		T t = null;
		try {
			t = getGson().fromJson(json, typeOfT);
		}catch (Exception e){
			e.printStackTrace();
		}

		return t;
	}

	/**
	 * 返回json串中key对应的值
	 */
	public static String getJsonString(String json, String key){
		String jsonString = null;
		try {
			JsonParser jsonParser = new JsonParser();
			// A missing key makes get return null and the chained call throw; the exception is
			// caught and the method returns null. A value that is a JSON object also ends in null.
			jsonString = jsonParser.parse(json).getAsJsonObject().get(key).getAsString();
		}catch (Exception e){
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * 对象转json串
	 */
	public static String toJson(Object src){
		// A default Gson omits null fields and escapes HTML, so its output differs from what
		// getGson's settings would produce.
		Gson gson = new Gson();
		return gson.toJson(src);
	}

	/**
	 * 对象转json串
	 */
	public static String toJson(Object src, Type clsz){
		Gson gson = new Gson();
		return gson.toJson(src, clsz);
	}
}
