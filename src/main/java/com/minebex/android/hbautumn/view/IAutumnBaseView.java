/*
 * Contract for views that fill themselves from a single JSON object.
 */
package com.minebex.android.hbautumn.view;

import com.google.gson.JsonObject;

public interface IAutumnBaseView {
    void bindData(JsonObject data);
}
