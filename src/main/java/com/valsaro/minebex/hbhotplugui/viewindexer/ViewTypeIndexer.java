/*
 * Maps ItemCell classes to integer view types and to the factories that build their views. There
 * are two registration paths: IVHFactory builds plain views through createView, and
 * ViewHolderProvider builds RecyclerView holders through createViewHolder.
 */
package com.valsaro.minebex.hbhotplugui.viewindexer;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.hbhotplugui.cell.ItemCell;
import com.valsaro.minebex.hbhotplugui.viewholder.IVHFactory;
import com.valsaro.minebex.hbhotplugui.viewholder.ViewHolderProvider;

public interface ViewTypeIndexer<T> {

    /**
     * Returned by lookups for a class that was never registered.
     */
    int NO_VIEW_TYPE = -1;

    T createView(Class<? extends ItemCell> cellClass, Context context, ViewGroup parent);

    void register(Class<? extends ItemCell> cellClass, IVHFactory factory);

    int getViewType(Class<? extends ItemCell> cellClass);

    void clear();

    int getCount();

    /**
     * 根据viewType创建ViewHolder
     */
    RecyclerView.ViewHolder createViewHolder(int viewType, ViewGroup parent);

    /**
     * 注册viewholder provider
     */
    void register(Class<? extends ItemCell> cellClass, ViewHolderProvider provider);
}
