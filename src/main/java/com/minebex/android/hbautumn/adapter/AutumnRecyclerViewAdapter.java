/*
 * Recycler adapter for a list of JSON items whose "li_type" sets the view type. setData numbers
 * each new type in first-seen order and keeps the first item of that type as its sample.
 * onCreateViewHolder builds a holder's view once from that sample, with its own DataBinder and the
 * global styles. onBindViewHolder rebinds that binder to each item. setGlobalData must be called
 * before holders are created, because the binder and styles read the global data at that time.
 */
package com.minebex.android.hbautumn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import autumn.support.core.render.binding.DataBinder;
import autumn.support.core.render.creator.factory.ViewCreatorFactory;
import autumn.support.core.render.style.StyleResolver;

import com.minebex.android.hbautumn.AutumnEngine;
import com.minebex.android.hbautumn.R;
import com.minebex.android.hbautumn.creator.IViewCreator;
import com.facebook.yoga.android.YogaLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AutumnRecyclerViewAdapter extends RecyclerView.Adapter<AutumnRecyclerViewAdapter.ItemViewHolder> {

    private JsonArray items;
    private JsonObject globalData;

    /**
     * typeIndexMap maps li_type to view type; typeObjectMap maps view type to its sample item.
     */
    private Map<String, Integer> typeIndexMap;
    private Map<Integer, JsonObject> typeObjectMap;
    private Context context;

    private AutumnEngine.OnJsClickListener jsClickListener;
    private String pageKey;

    public AutumnRecyclerViewAdapter(Context context) {
        items = new JsonArray();
        typeIndexMap = new HashMap<>();
        typeObjectMap = new HashMap<>();
        this.context = context;
    }

    private JsonObject getItem(int position){
        return items.get(position).getAsJsonObject();
    }

    public void setData(JsonArray items, AutumnEngine.OnJsClickListener jsClickListener, String pageKey) {
        if (items == null) {
            return;
        }

        // The existing array is emptied in place before the new items are added, so the same
        // JsonArray instance is kept.
        if (this.items.size() == 0) {
            this.items.addAll(items);
        } else {
            Iterator<JsonElement> it = this.items.iterator();
            while (it.hasNext()) {
                    it.next();
                    it.remove();
            }

            this.items.addAll(items);
        }
        this.jsClickListener = jsClickListener;
        this.pageKey = pageKey;
        // 初始化视图类型数量
        for (JsonElement element : this.items) {
            JsonObject tmpItem = element.getAsJsonObject();
            // Items without li_type are not registered, yet getItemViewType reads li_type from
            // every item.
            if (tmpItem.has("li_type")) {
                String ctype = tmpItem.get("li_type").getAsString();
                if (!typeIndexMap.containsKey(ctype)) {
                    // For types a, b, a: a gets 0 and b gets 1, and the second a is skipped. The
                    // maps are never cleared, so types from earlier setData calls keep their
                    // numbers.
                    int mapSize = typeIndexMap.size();
                    typeIndexMap.put(ctype, mapSize);
                    typeObjectMap.put(mapSize, tmpItem);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        JsonObject data = getItem(position);
        // The binder built in onCreateViewHolder is reused; only the item data changes.
        holder.engine.bind(data); // 启动起来
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(parent);
        // The sample item of this view type decides the creator and layout for every holder of the
        // type.
        JsonObject data = typeObjectMap.get(viewType);
        IViewCreator creator = ViewCreatorFactory.getInstance().getCreator(data);
        // globalData is read now, so later setGlobalData calls do not reach holders that already
        // exist.
        DataBinder engine = new DataBinder(context, globalData, jsClickListener, pageKey);
        View childView = creator.createView(holder.itemContainer, data, engine);
        StyleResolver.apply(childView, globalData);
        holder.itemContainer.addView(childView);
        holder.engine = engine; // 返回holder

        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        JsonObject data = getItem(position);
        String ctype = data.get("li_type").getAsString();
        // The type must have been registered by setData, or unboxing the missing value throws.
        return typeIndexMap.get(ctype);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public YogaLayout itemContainer;
        public DataBinder engine;

        public ItemViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.hbautumn_view_rv_item, parent, false));
            // The Yoga container is looked up by id inside the inflated item layout.
            this.itemContainer = (YogaLayout) this.itemView.findViewById(R.id.template_autumn_item_container);
        }
    }

    public void setGlobalData(JsonObject globalData) {
        this.globalData = globalData;
    }
}
