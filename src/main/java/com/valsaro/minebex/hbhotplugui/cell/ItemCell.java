/*
 * Base model for one UI cell built from a server JSON object. The JSON constructor pulls out an
 * id, a field object, a background color and a click action. The protected getters then read typed
 * values out of that field object. Every getter falls back to a default (empty string, false, 0 or
 * null) when the field object, the key or the expected JSON kind is missing, so subclasses can
 * read optional keys without checks. A cell may also belong to a CellContainer and carry business
 * data of type T that is set after parsing.
 */
package com.valsaro.minebex.hbhotplugui.cell;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valsaro.minebex.hbhotplugui.clickevent.ClickEvent;
import com.valsaro.minebex.hbhotplugui.clickevent.ClickEventFactory;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class ItemCell<T> extends MineBexBaseModel {
    /**
     * Marks that no color came from JSON; mBackgroundColor keeps this value unless
     * background_color is present.
     */
    public static final int INVALID_BACKGROUND_COLOR = -1;
    public static final String EMPTY_VALUE = "";

    public String                   cellId;
    public JsonObject               fields;
    protected ClickEvent mClickEvent;
    public int                      mSubPosition;
    public T                        mBizData;
    public int                      mBackgroundColor = INVALID_BACKGROUND_COLOR;

    /**
     * The JSON constructor leaves this null; only the CellContainer constructor and setParent
     * assign it.
     */
    private CellContainer mParent;

    public ItemCell() {
    }

    public ItemCell(CellContainer parent) {
        mParent = parent;
    }

    public void setParent(CellContainer parent) {
        mParent = parent;
    }

    public CellContainer getParent() {
        return mParent;
    }

    /**
     * Every key is optional, and an absent key leaves its field at the default. A cell_id or
     * background_color that is an object or array makes the Gson getAs call throw.
     */
    public ItemCell(JsonObject json) {
        mParent = null;

        // cell id
        if (json.has("cell_id")) {
            cellId = json.get("cell_id").getAsString();
        }

        // fields
        if (json.has("properties") && json.get("properties").isJsonObject()) {
            fields = json.getAsJsonObject("properties");
        } else if (json.has("fields") && json.get("fields").isJsonObject()) {
            fields = json.getAsJsonObject("fields");
        }

        // background
        if (json.has("background_color")) {
            mBackgroundColor = json.get("background_color").getAsInt();
        }

        // click event
        if (json.has("action") && json.get("action").isJsonObject()) {
            mClickEvent = ClickEventFactory.create(json.getAsJsonObject("action"));
        }
    }

    public void setBizData(T data) {
        this.mBizData = data;
    }

    public ClickEvent getClickEvent() {
        return mClickEvent;
    }

    /**
     * True only when an action was parsed and its subtype accepts it; for example, an open action
     * needs a non-empty target parameter.
     */
    public boolean isClickable() {
        return mClickEvent != null && mClickEvent.isValid();
    }

    /**
     * 获取字符串类型字段
     */
    protected String getStringValueFromFields(String name) {
        // A key mapped to JSON null is stored as JsonNull, which is not a primitive, so it also
        // yields the empty value.
        if (fields == null || fields.get(name) == null || !fields.get(name).isJsonPrimitive()) {
            return EMPTY_VALUE;
        }

        return fields.get(name).getAsString();
    }

    /**
     * 获取boolean字段
     */
    protected boolean getBooleanValueFromFields(String name) {
        if (fields == null || fields.get(name) == null || !fields.get(name).isJsonPrimitive()) {
            return false;
        }

        // For a non-boolean primitive Gson parses the text, so "true" gives true while the number
        // 1 reads as "1" and gives false.
        return fields.get(name).getAsBoolean();
    }

    /**
     * 获取int类型字段
     */
    protected int getIntValueFromFields(String name) {
        if (fields == null || fields.get(name) == null || !fields.get(name).isJsonPrimitive()) {
            return 0;
        }

        // A non-numeric string such as "abc" makes getAsInt throw NumberFormatException instead of
        // returning 0.
        return fields.get(name).getAsInt();
    }

    /**
     * 该方法能获取字符串类型字段，也能获取富文本json类型字段
     * 推荐使用下面的getValueByStringOrObjectField方法替代
     */
    @Deprecated
    protected String getHtmlStringValueFromFields(String key, String rickTextName) {
        if (fields == null || fields.get(key) == null) {
            return EMPTY_VALUE;
        }

        JsonElement elem = fields.get(key);

        if (elem != null) {
            // An object is treated as rich text and only its rickTextName member is read. For
            // example, {"text":"a"} with rickTextName text gives a, while a plain primitive is
            // returned as it is.
            if (elem.isJsonObject()) {
                JsonObject obj = elem.getAsJsonObject();
                if (obj.get(rickTextName) != null && obj.get(rickTextName).isJsonPrimitive()) {
                    return obj.get(rickTextName).getAsString();
                }
            } else if (elem.isJsonPrimitive()) {
                return elem.getAsString();
            }
        }

        return EMPTY_VALUE;
    }

    /**
     * Returns null both when there is no field object and when the key is absent, so callers must
     * null-check.
     */
    public JsonElement getFieldElement(String key) {
        if (fields != null) {
            return fields.get(key);
        }

        return null;
    }

    /**
     * 该方法既可以获取字符串类型，也可以获取对象类型
     */
    public String getValueByStringOrObjectField(String key, String rickTextName) {
        return getValueByStringOrObjectField(key, rickTextName, true);
    }

    /**
     * @param useRichTextIfNotObj 是否在不是富文本对象时返回实际值
     */
    public String getValueByStringOrObjectField(String key, String rickTextName,
            boolean useRichTextIfNotObj) {
        // When useRichTextIfNotObj is false only the object form counts. A plain "5" then yields
        // the empty value, while {"v":"5"} with rickTextName v still yields 5.
        JsonElement elem = getFieldElement(key);
        if (elem == null) {
            return EMPTY_VALUE;
        }

        if (elem.isJsonObject()) {
            JsonObject obj = elem.getAsJsonObject();
            if (obj.get(rickTextName) != null && obj.get(rickTextName).isJsonPrimitive()) {
                return obj.get(rickTextName).getAsString();
            }
        } else if (elem.isJsonPrimitive() && useRichTextIfNotObj) {
            return elem.getAsString();
        }

        return EMPTY_VALUE;
    }

    /**
     * 推荐使用getValueByStringOrObjectField方法替代
     */
    @Deprecated
    public int getValueByIntOrObjectField(String key, String rickTextName) {
        // Same lookup as the string variant, but the result is converted with getAsInt, so a
        // non-numeric string throws instead of giving 0.
        JsonElement elem = getFieldElement(key);
        if (elem == null) {
            return 0;
        }

        if (elem.isJsonObject()) {
            JsonObject obj = elem.getAsJsonObject();
            if (obj.get(rickTextName) != null && obj.get(rickTextName).isJsonPrimitive()) {
                return obj.get(rickTextName).getAsInt();
            }
        } else if (elem.isJsonPrimitive()) {
            return elem.getAsInt();
        }

        return 0;
    }

    /**
     * 获取富文本类型的int字段
     */
    @Deprecated
    protected int getHtmlIntValueFromFields(String key, String rickTextName) {
        // Same logic as getValueByIntOrObjectField, but it reads fields directly instead of going
        // through getFieldElement.
        if (fields == null || fields.get(key) == null) {
            return 0;
        }

        JsonElement elem = fields.get(key);
        if (elem != null) {
            if (elem.isJsonObject()) {
                JsonObject obj = elem.getAsJsonObject();
                if (obj.get(rickTextName) != null && obj.get(rickTextName).isJsonPrimitive()) {
                    return obj.get(rickTextName).getAsInt();
                }
            } else if (elem.isJsonPrimitive()) {
                return elem.getAsInt();
            }
        }

        return 0;
    }

    /**
     * 获取json对象
     */
    protected JsonObject getJsonObjectFromFields(String name) {
        // Returns null, not an empty object, when the key holds a primitive, an array or JSON
        // null.
        if (fields == null || fields.get(name) == null || !fields.get(name).isJsonObject()) {
            return null;
        }

        return fields.get(name).getAsJsonObject();
    }

    /**
     * 获取json数组
     */
    protected JsonArray getJsonArrayFromFields(String name) {
        // Returns null, not an empty array, when the key holds anything other than an array.
        if (fields == null || fields.get(name) == null || !fields.get(name).isJsonArray()) {
            return null;
        }

        return fields.get(name).getAsJsonArray();
    }
}
