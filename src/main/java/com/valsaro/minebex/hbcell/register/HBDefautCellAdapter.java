/*
 * Uses the same key-to-view-type scheme as the simple adapter, built on HBCellAdapter. Each
 * adapter owns one registry, and the index a key holds there is both the view type returned for an
 * item and the lookup for the provider that creates its cell.
 */
package com.valsaro.minebex.hbcell.register;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.valsaro.minebex.hbcell.HBCell;
import com.valsaro.minebex.hbcell.HBCellAdapter;

import java.util.List;

/**
 * 布局列表 CellAdapter 封装，按 key 注册 cellProvider，并可设置默认 cellProvider。
 */
public class HBDefautCellAdapter<T> extends HBCellAdapter<T> {
    private CellProviderRegistry cellRegistry;

    public static final String DEFAULT_KEY = "key_default";

    public HBDefautCellAdapter(Context context, List<T> dataList) {
        super(context, dataList);
        cellRegistry = new CellProviderRegistry();
    }

    public HBDefautCellAdapter(Fragment fragment, List<T> dataList) {
        super(fragment, dataList);
        cellRegistry = new CellProviderRegistry();
    }

    @Override
    protected HBCell getCell(int viewType) {
        return cellRegistry.getProvider(viewType).createCell();
    }

    @Override
    public int getBaseItemViewType(int position) {
        T obj = mData.get(position);
        // key 在注册表中的下标即 viewType
        if (obj instanceof HBCellModel) {
            HBCellModel cellModel = (HBCellModel) obj;
            String cellKey = cellModel.getCellKey();
            if (!TextUtils.isEmpty(cellKey) && cellRegistry.getProviderForKey(cellKey) != null) {
                // Only a key passed to registerCell is looked up here.
                return cellRegistry.indexOfKey(cellKey);
            }
        }
        if (cellRegistry.getProviderForKey(DEFAULT_KEY) != null) {
            return cellRegistry.indexOfKey(DEFAULT_KEY);
        }
        // Reached only when the item has no usable key and no default provider was registered.
        return super.getBaseItemViewType(position);
    }

    /**
     * 注册一个key 和 cellProvider 的映射
     */
    public void registerCell(String key, HBCellProvider cellProvider) {
        cellRegistry.put(key, cellProvider);
    }

    /**
     * 设置当数据不是 CellModel 或者 key 为空时的默认 cellProvider.
     */
    public void registerDefaultCell(HBCellProvider cellProvider) {
        // Registering again replaces the provider but keeps DEFAULT_KEY's index, so view types
        // already handed out stay valid.
        cellRegistry.put(DEFAULT_KEY, cellProvider);
    }

}
