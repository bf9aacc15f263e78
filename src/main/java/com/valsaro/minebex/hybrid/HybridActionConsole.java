/*
 * Forwards log output from a page to the Weex devtools console, but only while a debug server can
 * be connected. Each element of "args" becomes text: objects and arrays are pretty-printed through
 * Gson, and everything else is converted directly. The pieces are joined into one message and
 * written at the level chosen by getLevel. The callback always finishes with no result, whether or
 * not anything was logged.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.devtools.inspector.console.CLog;
import com.taobao.weex.devtools.inspector.protocol.module.Console;

import org.json.JSONArray;
import org.json.JSONObject;

@HyDefine(log = "2019年12月30日", maintainer = "xiao.ming", desc = "Weex打印日志到devTools")
@HyParamDefine(param = {
        @ParamsDefine(name = "params", desc = "日志级别", type = "String", necessary = true),
        @ParamsDefine(name = "args", desc = "打印数据", type = "Array", necessary = true)
})
@HyResultDefine(resp = {})
public class HybridActionConsole implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        // When no debug server is connectable, the params are ignored entirely.
        if (WXEnvironment.sDebugServerConnectable) {
            if (params != null) {
                try {
                    String level = params.optString("level", params.optString("params"));
                    JSONArray json = params.optJSONArray("args");
                    String message = "";
                    if (json != null && json.length() > 0) {
                        for (int i = 0; i < json.length(); i++) {
                            Object object = json.opt(i);
                            if (object instanceof JSONObject) {
                                try {
                                    // If Gson cannot format the text, the catch below falls back
                                    // to the compact org.json form.
                                    message += formatJSONObject(object.toString()) + " ";
                                } catch (Exception e) {
                                    message += object.toString() + " ";
                                }
                            } else if (object instanceof JSONArray) {
                                try {
                                    message += formatJSONArray(object.toString()) + " ";
                                } catch (Exception e) {
                                    message += object.toString() + " ";
                                }
                            } else {
                                // Strings, numbers, booleans and JSON null are appended through
                                // string conversion.
                                message += object + " ";
                            }
                        }
                    }
                    // Each piece carries a trailing space, so args ["a",1] produce the message "a
                    // 1 ". An empty or missing array writes an empty message.
                    CLog.writeToConsole(getLevel(level), Console.MessageSource.JAVASCRIPT, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A toast tells the developer that client-side parsing failed. The callback
                    // below still runs.
                    Toast.makeText(context, "客户端解析失败，检查对象是否有循环引用等问题", Toast.LENGTH_SHORT).show();
                }
            }
        }
        callback.actionDidFinish(null, null);
    }

    // Maps "log", "error" and "warning" to their console levels. Any other string falls through to
    // DEBUG.
    private Console.MessageLevel getLevel(String s) {
        switch (s) {
            case "log":
                return Console.MessageLevel.LOG;
            case "error":
                return Console.MessageLevel.ERROR;
            case "warning":
                return Console.MessageLevel.WARNING;
        }
        return Console.MessageLevel.DEBUG;
    }


    // Parses the org.json text again with Gson so it can be printed with indentation.
    // getAsJsonObject throws on non-object text, and the caller catches that.
    private String formatJSONObject(String json) {
        JsonElement jsonElement = new JsonParser().parse(json);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(jsonObject);
    }

    // This is the array counterpart of formatJSONObject. A parse or type failure throws to the
    // caller, which then falls back.
    private String formatJSONArray(String json) {
        JsonElement jsonElement = new JsonParser().parse(json);
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(jsonArray);
    }
}
