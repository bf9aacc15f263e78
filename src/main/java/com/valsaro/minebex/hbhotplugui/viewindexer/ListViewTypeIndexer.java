/*
 * Gives each cell class a view type equal to its position in a list of IRecyclerVHFactory
 * registrations. It keeps its own two parallel lists beside the maps it inherits from
 * MapViewTypeIndexer.
 */
package com.valsaro.minebex.hbhotplugui.viewindexer;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.hbhotplugui.cell.ItemCell;
import com.valsaro.minebex.hbhotplugui.viewholder.IRecyclerVHFactory;

import java.util.ArrayList;
import java.util.List;

public class ListViewTypeIndexer extends MapViewTypeIndexer {

    private List<Class<? extends ItemCell>> cellClasses;
    private List<IRecyclerVHFactory> factories;

    public ListViewTypeIndexer() {
        super();
        cellClasses = new ArrayList<>();
        factories = new ArrayList<>();
    }

    /**
     * This overloads register rather than overriding it. A class that is already present is
     * ignored, so its first factory stays; registering A and then B gives them types 0 and 1.
     */
    public synchronized final void register(Class<? extends ItemCell> cellClass, IRecyclerVHFactory factory) {
        if (!cellClasses.contains(cellClass)) {
            cellClasses.add(cellClass);
            factories.add(factory);
        }
    }

    @Override
    public void clear() {
        // Only these two lists are emptied, so types restart at 0 on the next registration here.
        cellClasses.clear();
        factories.clear();
    }

    @Override
    public int getCount() {
        return cellClasses.size();
    }

    /**
     * Only the list is consulted, so a class registered through the inherited overloads gets
     * NO_VIEW_TYPE here.
     */
    @Override
    public int getViewType(Class cellClass) {
        if (cellClasses.contains(cellClass)) {
            //viewType 到cellClass index 的 生成
            return cellClasses.indexOf(cellClass);
        }
        return NO_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(int viewType, ViewGroup parent) {
        // Accepts types from 0 to factories.size() minus one; -1 and out-of-range types yield
        // null.
        if (viewType > NO_VIEW_TYPE && viewType < factories.size()) {
            return factories.get(viewType).createViewHolder(parent);
        }
        return null;
    }
}
