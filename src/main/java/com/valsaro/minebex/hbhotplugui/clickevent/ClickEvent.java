/*
 * Base for actions parsed from an action JSON object. The constructor copies out the parameters
 * object, the optional follow-up actions and a tracking object. Subclasses decide validity and
 * read their own parameters through the typed getters. The parameters object is the shared state:
 * getters read it with defaults, putParam adds to it, and buildQueryString and getParamMap flatten
 * it into URL text or a request map. EventCenter consumes these objects and chooses a handler by
 * subclass.
 */
package com.valsaro.minebex.hbhotplugui.clickevent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

public abstract class ClickEvent {
    public String name;
    protected JsonObject json;
    protected JsonObject parameters;
    /**
     * Raw follow-up action JSON; RequestClickEvent turns it into an event through the factory each
     * time it is asked.
     */
    protected JsonObject successAction;
    protected JsonObject failAction;
    /**
     * Tracking payload, which EventCenter flattens to a map and sends to the page tracker.
     */
    protected JsonObject eventClick;

    /**
     * Each object key, if present, must hold an object, or getAsJsonObject throws. An explicit
     * JSON null is a JsonNull rather than Java null, so it also reaches that call and throws.
     */
    public ClickEvent(JsonObject json) {
        this.json = json;
        if (json.get("parameters") != null) {
            this.parameters = json.get("parameters").getAsJsonObject();
        }

        if (json.get("success_action") != null) {
            this.successAction = json.get("success_action").getAsJsonObject();
        }

        if (json.get("fail_action") != null) {
            this.failAction = json.get("fail_action").getAsJsonObject();
        }

        if (json.get("event_click") != null) {
            this.eventClick = json.get("event_click").getAsJsonObject();
        }

        if (json.get("name") != null) {
            this.name = json.get("name").getAsString();
        }
    }

    public JsonObject getEventClick() {
        return eventClick;
    }

    public abstract boolean isValid();

    public String getStringParam(String name) {
        // A missing parameters object, a missing key or a non-primitive value all give an empty
        // string, never null.
        if (parameters == null || parameters.get(name) == null || !parameters.get(name).isJsonPrimitive()) {
            return "";
        }

        return parameters.get(name).getAsString();
    }

    public int getIntParam(String name) {
        if (parameters == null || parameters.get(name) == null || !parameters.get(name).isJsonPrimitive()) {
            return 0;
        }

        return parameters.get(name).getAsInt();
    }

    public JsonObject getJsonObjectParam(String name) {
        if (parameters == null || parameters.get(name) == null || !parameters.get(name).isJsonObject()) {
            return null;
        }

        return parameters.get(name).getAsJsonObject();
    }

    /**
     * 向parameters中添加一个key-value
     */
    public void putParam(String key, Object value) {
        // The instanceof test only rules out a null object. Without a parameters object nothing is
        // stored, and values of any type outside the listed ones are silently ignored.
        if (parameters == null || !(parameters instanceof JsonObject) || value == null) {
            return;
        }

        if (value instanceof JsonElement) {
            // Adding a key that already exists replaces its value.
            parameters.add(key, (JsonElement) value);
        } else if (value instanceof String) {
            parameters.addProperty(key, (String) value);
        } else if (value instanceof Number) {
            parameters.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            parameters.addProperty(key, (Boolean) value);
        } else if (value instanceof Character) {
            parameters.addProperty(key, (Character) value);
        }
    }

    /**
     * 获取链接格式的参数
     */
    public String buildQueryString(String jumpEle) {
        // Joins every parameter except jumpEle as key=value pairs, in the object's entry order,
        // and writes non-primitive values as empty. For example, {target:x, id:5, tab:{}} with
        // jumpEle target gives id=5&tab=. Keys and values are appended as they are, with no
        // encoding.
        StringBuilder sb = new StringBuilder();
        if (parameters != null) {
            for (Map.Entry<String, JsonElement> entry : parameters.entrySet()) {
                if (jumpEle.equals(entry.getKey())) {
                    continue;
                }
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue() != null && entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : "");
                sb.append("&");
            }
        }

        // Removes the trailing & left by the loop; when no pairs were added, the result stays
        // empty.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 获取Map格式的参数
     */
    public Map<String, Object> getParamMap(String jumpEle) {
        // Skips jumpEle and every object or array value. String primitives become Java Strings,
        // while numbers and booleans are stored as their JsonPrimitive. For example, {method:m,
        // id:5, q:"a"} with jumpEle method gives q mapped to "a" and id mapped to the
        // JsonPrimitive 5.
        Map<String, Object> map = new HashMap<>();
        if (parameters != null) {
            for (Map.Entry entry : parameters.entrySet()) {
                if (jumpEle.equals(entry.getKey())) {
                    continue;
                }
                if (!((JsonElement) entry.getValue()).isJsonPrimitive()) {
                    continue;
                }
                JsonPrimitive jp = ((JsonElement) entry.getValue()).getAsJsonPrimitive();
                if (jp.isString()) {
                    map.put((String) entry.getKey(), jp.getAsString());
                } else {
                    map.put((String) entry.getKey(), entry.getValue());
                }
            }
        }
        return map;
    }
}
