/*
 * Keeps what automatic click tracking adds to a click: the list item bound to an item view, and
 * the tracking block ("nezha") of the last answer a screen received. Both are held weakly and
 * dropped with the screen.
 */
package com.valsaro.minebex.automation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsaro.minebex.analyse.IdAnalyse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewBindHelper {

    private static final Map<View, Object> sItems = new WeakHashMap<>();
    private static final Map<Activity, JsonObject> sOuterUt = new WeakHashMap<>();

    public static synchronized void bindItemClick(View view, Object item) {
        if (view == null) {
            return;
        }
        if (item == null) {
            sItems.remove(view);
        } else {
            sItems.put(view, item);
        }
    }

    /**
     * Keeps the answer's top-level "nezha" object for the screen that asked; an answer without
     * one leaves the earlier one in place.
     */
    public static void processOuterUt(Activity activity, String rawJson) {
        if (activity == null || TextUtils.isEmpty(rawJson)) {
            return;
        }
        try {
            JsonElement root = new JsonParser().parse(rawJson);
            if (root.isJsonObject() && root.getAsJsonObject().has("nezha")
                    && root.getAsJsonObject().get("nezha").isJsonObject()) {
                synchronized (ViewBindHelper.class) {
                    sOuterUt.put(activity, root.getAsJsonObject().getAsJsonObject("nezha"));
                }
            }
        } catch (Exception e) {
            // not JSON: nothing to keep
        }
    }

    public static synchronized void removeBindData(Activity activity) {
        sOuterUt.remove(activity);
        Iterator<View> views = sItems.keySet().iterator();
        while (views.hasNext()) {
            View view = views.next();
            if (view == null || view.getContext() == activity) {
                views.remove();
            }
        }
    }

    /**
     * The bound item's id (under its id name) and tracking data, and the screen's "nezha".
     */
    static synchronized Map<String, Object> buildClickParams(View view, Activity activity) {
        Map<String, Object> params = new HashMap<>();
        Object item = sItems.get(view);
        if (item instanceof IdAnalyse) {
            IdAnalyse idAnalyse = (IdAnalyse) item;
            if (!TextUtils.isEmpty(idAnalyse.analyseIdName()) && !TextUtils.isEmpty(idAnalyse.analyseId())) {
                params.put(idAnalyse.analyseIdName(), idAnalyse.analyseId());
            }
            if (!TextUtils.isEmpty(idAnalyse.analyseIdTrackData())) {
                params.put("item_track_data", idAnalyse.analyseIdTrackData());
            }
        }
        JsonObject nezha = activity == null ? null : sOuterUt.get(activity);
        if (nezha != null) {
            params.put("nezha", nezha.toString());
        }
        return params;
    }
}
