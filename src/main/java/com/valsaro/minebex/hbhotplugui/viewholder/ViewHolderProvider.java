/*
 * Pairs holder creation with binding: MapViewTypeIndexer calls createViewHolder for a view type,
 * then bindViewHolder with the matching cell and its position.
 */
package com.valsaro.minebex.hbhotplugui.viewholder;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.hbhotplugui.cell.ItemCell;

/**
 * 创建ViewHolder，并将ItemCell绑定到ViewHolder
 */
public interface ViewHolderProvider<T extends RecyclerView.ViewHolder, E extends ItemCell> {

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    void bindViewHolder(T holder, E cell, int position);
}
