/*
 * Pager adapter that builds each page of a carousel from a JSON item array. With two or more items
 * it reports Integer.MAX_VALUE pages and maps each position back with a modulo, so paging wraps
 * around. instantiateItem creates a fresh view and DataBinder for every page, and destroyItem
 * removes that page's container.
 */
package com.minebex.android.hbautumn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import autumn.support.core.render.binding.DataBinder;
import autumn.support.core.render.creator.factory.ViewCreatorFactory;
import autumn.support.core.render.style.StyleResolver;

import com.minebex.android.hbautumn.AutumnEngine;
import com.minebex.android.hbautumn.R;
import com.minebex.android.hbautumn.creator.IViewCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class AutumnPagerAdapter extends PagerAdapter {

    private JsonArray items;
    private JsonObject data;
    private Context context;

    private AutumnEngine.OnJsClickListener jsClickListener;
    private String pageKey;

    public AutumnPagerAdapter(Context context, JsonArray items, JsonObject data,  AutumnEngine.OnJsClickListener jsClickListener, String pageKey) {
        this.context = context;
        this.items = items;
        this.data = data;
        this.jsClickListener = jsClickListener;
        this.pageKey = pageKey;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // No items gives an empty pager. A single item gives one page with no looping.
        if (items == null || items.size() == 0) {
            return 0;
        } else if (items.size() == 1) {
            return 1;
        }else{
            // With 3 items, position 7 maps to item 7 % 3 = 1.
            return Integer.MAX_VALUE; //无限轮播
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page container itself, so identity comparison
        // matches page to view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        JsonObject item = items.get(position % items.size()).getAsJsonObject(); // 无限轮播要取余
        FrameLayout lItemContainer = (FrameLayout) LayoutInflater.from(container.getContext())
                .inflate(R.layout.hbautumn_view_lv_item, container, false);

        IViewCreator creator = ViewCreatorFactory.getInstance().getCreator(item);
        // Each page gets its own binder over the shared page data; only the item differs.
        DataBinder engine = new DataBinder(context, data, jsClickListener, pageKey);
        View childView = creator.createView(lItemContainer, item, engine);
        StyleResolver.apply(childView, data);
        lItemContainer.addView(childView);
        container.addView(lItemContainer);
        // Data is bound after the container is attached.
        engine.bind(item);

        return lItemContainer; // 返回加入到container中的容器
    }
}
