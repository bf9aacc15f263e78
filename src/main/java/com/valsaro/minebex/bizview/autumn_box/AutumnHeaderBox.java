/*
 * Renders a single header card from an Autumn result into a given container. render reports
 * success, takes the header box from the result, and follows its dotted path to the data. It then
 * matches a card with AutumnCardMatcher and asks the AtmnViewGenerator bound to the engine to
 * build the view asynchronously. It never fetches data, because load does nothing.
 */
package com.valsaro.minebex.bizview.autumn_box;

import android.view.ViewGroup;

import com.minebex.android.hbautumn.AutumnEngine;
import com.minebex.android.hbautumn.viewholder.AtmnViewGenerator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valsaro.minebex.bizview.model.BizModel;

/**
 * Autumn Header 容器
 */
public class AutumnHeaderBox extends AutumnBox {

    private ViewGroup container;
    private AtmnViewGenerator viewGenerator;

    public AutumnHeaderBox(ViewGroup container, AutumnEngine autumnEngine) {
        this.container = container;
        viewGenerator = new AtmnViewGenerator.Builder(this.container.getContext())
                .setEngine(autumnEngine).build();
    }

    @Override
    public void render(JsonObject jsonObject) {
        // Success is reported before parsing, so it is sent even when no header box, data or card
        // is found.
        statusChanged(STATUS_SUCCESS);
        JsonObject header = AutumnBoxTemplateParser.retrieveBoxWithName("header", jsonObject);
        if (header == null) {
            return;
        }

        // Each key is looked up on the current object, and the walk descends while values are
        // objects; with path data.header the lookup ends on result.data.header.
        String[] keys = header.get("path").getAsString().split("\\.");
        JsonElement dataAccessor = null;
        for (int idx = 0; idx < keys.length; ++idx) {
            dataAccessor = jsonObject.get(keys[idx]);
            if (dataAccessor instanceof JsonObject) {
                jsonObject = dataAccessor.getAsJsonObject();
            }
        }
        if (dataAccessor == null) {
            return;
        }
        if (dataAccessor instanceof JsonObject) {
            BizModel rowModel = AutumnCardMatcher.findCard((JsonObject) dataAccessor, header);
            if (rowModel == null) {
                return;
            }
            viewGenerator.renderAsync(container, true, rowModel.autumnModel.data, rowModel.autumnModel.mAdTemplateName, null);
        }
    }

    @Override
    public void load(AutumnBoxApiRequest request, OnLoadSuccessListener onSuccess, OnLoadErrorListener onLoadError) {

    }
}
