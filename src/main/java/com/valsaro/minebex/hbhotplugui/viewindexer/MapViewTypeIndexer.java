/*
 * Keeps two separate tables that draw from one nextViewType counter. One is a map from cell class
 * to a (type, IVHFactory) pair, used to build plain views. The other is three parallel lists of
 * cell class, view type and ViewHolderProvider, used to create and bind RecyclerView holders.
 * Registering A with a factory, B with a provider and C with a factory gives types 0, 1 and 2.
 * getViewType reads only the map; getProviderViewType reads only the lists.
 */
package com.valsaro.minebex.hbhotplugui.viewindexer;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.hbhotplugui.cell.ItemCell;
import com.valsaro.minebex.hbhotplugui.viewholder.IVHFactory;
import com.valsaro.minebex.hbhotplugui.viewholder.ViewHolderProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapViewTypeIndexer implements ViewTypeIndexer {

    /**
     * The next type to hand out; both register overloads post-increment it.
     */
    protected int nextViewType = 0;
    /**
     * cellClass : IVHFactory
     * IVHFactory通过createView 创建图形
     * <p/>
     * cellClazz to (type,factory)
     */
    private Map<Class<? extends ItemCell>, Pair<Integer, IVHFactory>> factoriesByClass;

    /**
     * cell类型
     */
    private List<Class<? extends ItemCell>> cellClassList;

    /**
     * 关联ViewType
     */
    private List<Integer> viewTypes;

    /**
     * 关联ViewHolderProvider
     */
    private List<ViewHolderProvider> providers;

    public MapViewTypeIndexer() {
        factoriesByClass = new HashMap<>();

        cellClassList = new ArrayList<>();
        viewTypes = new ArrayList<>();
        providers = new ArrayList<>();
    }

    /**
     * cell类型 与 view 的 绑定
     * 通过 createView 函数 实现
     */
    @Override
    public Object createView(Class cellClass, Context context, ViewGroup parent) {
        return createViewFromFactory(cellClass, context, parent);
    }

    @Override
    public synchronized final void register(Class cellClass, IVHFactory factory) {
        int type;
        //查询此类是否在 cellClass 中 注册过,有那么type值与原先的一致，没有注册过说明第一次register，那么就新增一个
        if (factoriesByClass.containsKey(cellClass)) {
            // Registering a known class again keeps its existing type and only swaps in the new
            // factory, so view types already handed out stay valid.
            type = factoriesByClass.get(cellClass).first;
        } else {
            //每新插入一个 type，应对应到指定的factory与cellClass
            type = nextViewType++;
        }
        //cellClass to pair
        factoriesByClass.put(cellClass, new Pair<>(type, factory));
    }

    /**
     * 对集合清空
     */
    @Override
    public void clear() {
        // Resets the counter, the factory map and the provider lists.
        nextViewType = 0;
        factoriesByClass.clear();
        cellClassList.clear();
        viewTypes.clear();
        providers.clear();
    }

    /**
     * @return 此 ViewType类型新的数量
     */
    @Override
    public int getCount() {
        // Reports the number of factory and provider registrations, which is every type handed out,
        // and at least 1, since a list adapter may not report fewer view types.
        return Math.max(1, factoriesByClass.size() + viewTypes.size());
    }

    @Override
    public int getViewType(Class cellClass) {
        if (factoriesByClass.containsKey(cellClass)) {
            return factoriesByClass.get(cellClass).first;
        }
        return NO_VIEW_TYPE;
    }

    public View createViewFromFactory(Class<? extends ItemCell> cellClass, Context context, ViewGroup parent) {
        // An unregistered class throws IllegalArgumentException here instead of returning null.
        if (!factoriesByClass.containsKey(cellClass)) {
            //请检查是否注册改cellClass
            throw new IllegalArgumentException("no view type for the item cell: " + cellClass.getSimpleName());
        }
        return factoriesByClass.get(cellClass).second.createView(context, parent);
    }

    @Override
    public synchronized void register(Class cellClass, ViewHolderProvider provider) {

        // A repeat provider registration is ignored, so the first provider for a class stays and
        // no type is used up.
        if (cellClassList.contains(cellClass)) {
            return;
        }
        int viewType = nextViewType++;
        cellClassList.add(cellClass);
        viewTypes.add(viewType);
        providers.add(provider);
    }

    public int getProviderViewType(Class<? extends ItemCell> cellClass) {
        if (!cellClassList.contains(cellClass)) {
            return NO_VIEW_TYPE;
        }
        // The three lists are always appended together, so one index addresses the same class,
        // type and provider in each.
        int index = cellClassList.indexOf(cellClass);
        return viewTypes.get(index);
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder, ItemCell cell, int position) {
        // Matches the exact runtime class, so a subclass of a registered cell is not bound, and
        // unregistered cells are skipped without error.
        if (!cellClassList.contains(cell.getClass())) {
            return;
        }
        int index = cellClassList.indexOf(cell.getClass());
        providers.get(index).bindViewHolder(holder, cell, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(int viewType, ViewGroup parent) {
        if (!viewTypes.contains(viewType)) {
            return null;
        }
        // View types are not list positions, because factory registrations also use up the
        // counter, so the index is found by value.
        int index = viewTypes.indexOf(viewType);
        return providers.get(index).createViewHolder(parent);
    }
}
