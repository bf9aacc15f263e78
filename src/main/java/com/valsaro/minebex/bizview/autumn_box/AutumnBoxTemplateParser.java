/*
 * Reads the box templates of an Autumn box answer: the boxes (header, body, pager) stand by name
 * under "boxes", each with its identifier, the dotted path to its data and its cards; the card
 * templates under "templates" go to the template repository, where the engine looks them up by
 * card name.
 */
package com.valsaro.minebex.bizview.autumn_box;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minebex.android.hbautumn.template.AtmnTemplateRepository;

public final class AutumnBoxTemplateParser {

    public static JsonObject retrieveBoxWithName(String name, JsonObject result) {
        AtmnTemplateRepository.getInstance().loadTemplates(result);
        JsonElement boxes = result.get("boxes");
        if (!(boxes instanceof JsonObject)) {
            return null;
        }
        JsonElement box = ((JsonObject) boxes).get(name);
        return box instanceof JsonObject ? (JsonObject) box : null;
    }
}
