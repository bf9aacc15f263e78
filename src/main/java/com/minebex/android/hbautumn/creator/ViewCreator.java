/*
 * Abstract base for view creators that leaves createView and bindData to subclasses and adds a
 * static helper copying a node's identifying JSON fields into view tags.
 */
package com.minebex.android.hbautumn.creator;

import android.view.View;

import com.minebex.android.hbautumn.R;
import com.minebex.android.hbautumn.view.IAutumnBaseView;
import com.google.gson.JsonObject;

public abstract class ViewCreator<T extends View & IAutumnBaseView> implements IViewCreator<T> {

    /**
     * The key, class and tag members must exist, because Gson's get returns null for a missing one
     * and getAsString then throws; style and aClass are tagged only when present.
     */
    public static void setViewTagData(View v, JsonObject dataObj) {
        String key = dataObj.get("key").getAsString();
        String css_class = dataObj.get("class").getAsString();
        String ui_tag = dataObj.get("tag").getAsString();

        v.setTag(R.id.autumn_key, key);
        v.setTag(R.id.autumn_css_class, css_class);
        v.setTag(R.id.autumn_tag, ui_tag);

        if (dataObj.has("style")) {
            JsonObject style_obj = dataObj.get("style").getAsJsonObject();
            v.setTag(R.id.autumn_css_inner, style_obj);
        }

        if (dataObj.has("aClass")) {
            String android_class = dataObj.get("aClass").getAsString();
            v.setTag(R.id.autumn_android_class, android_class);
        }
    }
}
