/*
 * Maps one JSON data row to a renderable Autumn card by testing it against the select conditions
 * of each card in a box template's cards object, in the template's order. The first card whose
 * selector matches produces a BizModel of type type_autumn. That model carries the row data, a
 * template name made of the identifier plus the card name, and an id taken from that name's hash.
 */
package com.valsaro.minebex.bizview.autumn_box;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valsaro.minebex.bizview.model.AutumnItemModel;
import com.valsaro.minebex.bizview.model.BizModel;

import java.util.Map;
import java.util.Set;

/**
 * autumn卡片数据匹配器
 */
public final class AutumnCardMatcher {

    /**
     * 从数据集合中查找到autumn的卡片
     *
     * @param dataRow      数据行
     * @param boxTemplate  模板
     * @return 卡片
     */
    public static BizModel findCard(final JsonObject dataRow, JsonObject boxTemplate) {
        // Throws if the template lacks a cards object; cards that are not objects, or that lack an
        // object select, are skipped.
        Set<Map.Entry<String, JsonElement>> sets = boxTemplate.getAsJsonObject("cards").entrySet();
        for (Map.Entry<String, JsonElement> card : sets) {
            final String cardName = card.getKey();
            if (card.getValue() instanceof JsonObject) {
                JsonObject cardTemp = (JsonObject) card.getValue();
                if (cardTemp.has("select") && cardTemp.get("select") instanceof JsonObject) {
                    JsonObject selector = cardTemp.getAsJsonObject("select");
                    if (isMatch(dataRow, selector)) {
                        // Mutates the caller's row by recording the matched card name under
                        // autumn_card.
                        dataRow.addProperty("autumn_card", cardName);
                        BizModel model = new BizModel();
                        model.type = "type_autumn";
                        model.autumnModel = new AutumnItemModel();
                        model.autumnModel.data = dataRow;
                        // When the row's type field names one of its own object members, that
                        // member becomes the card data instead of the whole row; for example, type
                        // "goods" with a goods object passes only that object on.
                        if (dataRow.has("type") && dataRow.get("type").isJsonPrimitive()) {
                            String name = dataRow.get("type").getAsString();
                            if (name != null && dataRow.has(name)) {
                                if (dataRow.get(name) instanceof JsonObject) {
                                    model.autumnModel.data = dataRow.getAsJsonObject(name);
                                }
                            }
                        }
                        // For example, identifier home and card banner give home-banner, and mAdId
                        // becomes that string's hashCode.
                        model.autumnModel.mAdTemplateName = boxTemplate.get("identifier").getAsString()
                                + "-" + cardName;
                        model.autumnModel.mAdId = model.autumnModel.mAdTemplateName.hashCode();
                        return model;
                    }
                }
            }
        }

        // Returns null when no card matches; callers skip such rows.
        return null;
    }

    /**
     * 是否符合匹配条件
     *
     * @param dataRow  数据行
     * @param selector 匹配选择器
     * @return true 代表符合，反之不符合
     */
    private static boolean isMatch(final JsonObject dataRow, final JsonObject selector) {
        // Every selector entry must equal the row's value under the same key by JsonElement
        // equality. A missing key gives null, which never matches, while an empty selector matches
        // any row.
        boolean rst = true;
        Set<Map.Entry<String, JsonElement>> sets = selector.entrySet();
        for (Map.Entry<String, JsonElement> entry : sets) {
            String key = entry.getKey();
            if (!entry.getValue().equals(dataRow.get(key))) {
                rst = false;
                break;
            }
        }
        return rst;
    }
}
