/*
 * Shows ItemCell data in a paged RecyclerView adapter by handing view type lookup, holder creation
 * and binding to the MapViewTypeIndexer taken from HotPlugUI. Each item's view type depends only
 * on its runtime class, so the indexer must already know every ItemCell class the list will hold;
 * HotPlugUI fills it when built.
 */
package com.valsaro.minebex.hbhotplugui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.frame.adapter.PageRecyclerViewAdapter;
import com.valsaro.minebex.hbhotplugui.HotPlugUI;
import com.valsaro.minebex.hbhotplugui.cell.ItemCell;
import com.valsaro.minebex.hbhotplugui.viewindexer.MapViewTypeIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过 MapViewTypeIndexer 创建和绑定 ItemCell 视图的 adapter
 */
public class HBHotPlugRecyclerAdapter extends PageRecyclerViewAdapter<ItemCell>{

    private MapViewTypeIndexer viewIndexer;
    private HotPlugUI hotPlugUI;

    private List<RecyclerView.ViewHolder> viewHolders = new ArrayList<>();

    public HBHotPlugRecyclerAdapter(Context context, HotPlugUI hotPlugUI) {
        // Passes no data list; setItemCells is the way to give this adapter its cells.
        super(context, null);
        this.hotPlugUI = hotPlugUI;
        this.viewIndexer = (MapViewTypeIndexer) hotPlugUI.getService(MapViewTypeIndexer.class);
    }

    public HBHotPlugRecyclerAdapter(Context context, HotPlugUI hotPlugUI,
                                    List<ItemCell> itemCells) {
        super(context, itemCells);
        this.hotPlugUI = hotPlugUI;
        this.viewIndexer = (MapViewTypeIndexer) hotPlugUI.getService(MapViewTypeIndexer.class);
    }

    public HBHotPlugRecyclerAdapter(Fragment fragment, HotPlugUI hotPlugUI, List<ItemCell> data) {
        super(fragment, data);
        this.hotPlugUI = hotPlugUI;
        this.viewIndexer = (MapViewTypeIndexer) hotPlugUI.getService(MapViewTypeIndexer.class);
    }

    @Override
    public int getBaseItemViewType(int position) {
        return viewIndexer.getProviderViewType(mData.get(position).getClass());
    }

    public void setItemCells(List<ItemCell> itemCells) {
        // Stores the given list reference itself, then redraws every row.
        mData = itemCells;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // viewType here is the number getBaseItemViewType produced, so lookup and creation stay in
        // the same indexer.
        return viewIndexer.createViewHolder(viewType, parent);
    }

    @Override
    public void onBindBaseViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemCell cell = mData.get(position);
        viewIndexer.bindViewHolder(holder, cell, position);
    }

}
