/*
 * Builds a view under a parent from style JSON and a DataBinder, then fills a view of type T with
 * data and style.
 */
package com.minebex.android.hbautumn.creator;

import android.view.View;
import android.view.ViewGroup;

import autumn.support.core.render.binding.DataBinder;

import com.minebex.android.hbautumn.view.IAutumnBaseView;
import com.google.gson.JsonObject;

public interface IViewCreator<T extends View & IAutumnBaseView> {

    View createView(ViewGroup parent, JsonObject style, DataBinder vc);

    void bindData(T view, JsonObject data, JsonObject style);
}
