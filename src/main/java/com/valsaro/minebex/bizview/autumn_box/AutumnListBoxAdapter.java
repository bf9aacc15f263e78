/*
 * Recycler adapter for BizModel rows that hands view creation, binding and view typing to
 * BizViewHelper. The only state it adds is holderParams, which carries the AutumnEngine to
 * AutumnHolder instances so template cards can render.
 */
package com.valsaro.minebex.bizview.autumn_box;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.minebex.android.hbautumn.AutumnEngine;
import com.valsaro.minebex.bizview.holder.AutumnHolder;
import com.valsaro.minebex.bizview.model.BizModel;
import com.valsaro.minebex.bizview.util.BizViewHelper;
import com.valsaro.minebex.frame.adapter.PageRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Autumn列表 适配器
 */
public class AutumnListBoxAdapter extends PageRecyclerViewAdapter<BizModel> {

    /**
     * Maps a holder class to the extra params BizViewHelper receives when creating that holder;
     * only AutumnHolder gets an entry.
     */
    private final Map<Class, Map<String, Object>> holderParams = new HashMap<>();

    public AutumnListBoxAdapter(Context context, AutumnEngine autumnInstance) {
        // Starts with an empty list; AutumnListBox fills it through addItems and empties it
        // through clear.
        super(context, new ArrayList<BizModel>());
        Map<String, Object> map = new HashMap<>();
        map.put("key_autumn_instance", autumnInstance);
        holderParams.put(AutumnHolder.class, map);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int itemViewType) {
        return BizViewHelper.createViewHolder(parent, itemViewType, holderParams);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        BizViewHelper.bindViewHolder(holder, getItem(position), position);
    }

    @Override
    public int getBaseItemViewType(int position) {
        return BizViewHelper.getViewType(getItem(position));
    }
}
