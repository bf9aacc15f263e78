/*
 * Feeds ItemCell rows to a ListView-style BaseAdapter using the MapViewTypeIndexer from HotPlugUI.
 * The indexer maps each cell's class to a view type and a view factory. getView builds a view only
 * when none is recycled, then reads the BaseHolder stored as the view's tag and binds the cell to
 * it. Row view types come from the class, and the type count from the indexer's size.
 */
package com.valsaro.minebex.hbhotplugui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valsaro.minebex.hbhotplugui.HotPlugUI;
import com.valsaro.minebex.hbhotplugui.cell.ItemCell;
import com.valsaro.minebex.hbhotplugui.event.HotPlugEvents;
import com.valsaro.minebex.hbhotplugui.viewholder.BaseHolder;
import com.valsaro.minebex.hbhotplugui.viewindexer.MapViewTypeIndexer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CellListAdapter extends BaseAdapter {
    private List<ItemCell> cells;
    private final HotPlugUI hotPlugUI;
    private MapViewTypeIndexer viewRegistry;

    public CellListAdapter(HotPlugUI hotPlugUI, List<ItemCell> cells) {
        this.hotPlugUI = hotPlugUI;
        this.viewRegistry = (MapViewTypeIndexer) hotPlugUI.getService(MapViewTypeIndexer.class);
        this.cells = cells;
        // A null list becomes empty here, but setCells can still store null, which is why getCount
        // checks again.
        if (null == cells) {
            this.cells = new ArrayList<>();
        }
    }

    public void setCells(List<ItemCell> cells) {
        this.cells = cells;
        notifyDataSetChanged();
    }

    public List<ItemCell> getCells(){
        return cells;
    }

    @Override
    public int getCount() {
        return null == cells ? 0 : cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemCell cell = cells.get(position);
        try {
            if (null == convertView) {
                convertView = viewRegistry.createViewFromFactory(cell.getClass(),
                        parent.getContext(), parent);
            }
            // The factory-made view must carry a BaseHolder tag; a missing tag or a bind failure
            // lands in the catch below.
            BaseHolder holder = (BaseHolder) convertView.getTag();
            holder.bindData(cell);
        } catch (Exception e) {
            // 出错时发送需要关闭的事件
            EventBus.getDefault().post(new HotPlugEvents.CloseEvent(true));
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return viewRegistry.getViewType(cells.get(position).getClass());
    }

    @Override
    public int getViewTypeCount() {
        return viewRegistry.getCount();
    }
}
