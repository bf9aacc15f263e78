/*
 * Picks a cell for each list item through a CellProviderRegistry owned by the adapter.
 * getBaseItemViewType turns an item's key into that key's registry index. getCell later uses the
 * same number to fetch the provider and build a new cell, so keys must be registered before the
 * list asks for view types.
 */
package com.valsaro.minebex.hbcell.register;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.valsaro.minebex.hbcell.HBCell;
import com.valsaro.minebex.hbcell.HBSimpleCellAdapter;

import java.util.List;

/**
 * 布局列表 SimpleCellAdapter 封装，按 key 注册 cellProvider，并可设置默认 cellProvider。
 */
public class HBDefaultSimpleCellAdapter<T> extends HBSimpleCellAdapter<T> {
    private CellProviderRegistry cellRegistry;

    public static final String DEFAULT_KEY = "key_default";

    public HBDefaultSimpleCellAdapter(Context context, List<T> dataList) {
        super(context, dataList);
        cellRegistry = new CellProviderRegistry();
    }

    public HBDefaultSimpleCellAdapter(Fragment fragment, List<T> dataList) {
        super(fragment, dataList);
        cellRegistry = new CellProviderRegistry();
    }

    @Override
    protected HBCell getCell(int viewType) {
        // viewType must be a registry index; ArrayList.get throws for an index outside the
        // provider list.
        return cellRegistry.getProvider(viewType).createCell();
    }

    @Override
    public int getBaseItemViewType(int viewType) {
        // Key order: the item's own non-empty key if registered, then the default key if
        // registered, then the parent's type.
        T obj = mData.get(viewType);
        // key 在注册表中的下标即 viewType
        if (obj instanceof HBCellModel) {
            HBCellModel cellModel = (HBCellModel) obj;
            String cellKey = cellModel.getCellKey();
            if (!TextUtils.isEmpty(cellKey) && cellRegistry.getProviderForKey(cellKey) != null) {
                return cellRegistry.indexOfKey(cellKey);
            }
        }
        if (cellRegistry.getProviderForKey(DEFAULT_KEY) != null) {
            return cellRegistry.indexOfKey(DEFAULT_KEY);
        }
        return super.getBaseItemViewType(viewType);
    }

    /**
     * 注册一个key 和 cellProvider 的映射
     */
    public void registerCell(String key, HBCellProvider cellProvider) {
        cellRegistry.put(key, cellProvider);
    }

    /**
     * 设置当数据不是 CellModel 或者 key 为空时的默认 cellProvider，未设置时取父类 getBaseItemViewType 的 viewType
     */
    public void registerDefaultCell(HBCellProvider cellProvider) {
        cellRegistry.put(DEFAULT_KEY, cellProvider);
    }


}
