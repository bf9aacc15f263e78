package com.valsaro.minebex.hbhotplugui.global;

import com.valsaro.minebex.hbhotplugui.cell.ItemCell;
import com.valsaro.minebex.hbhotplugui.viewholder.IRecyclerVHFactory;

import java.util.Map;

/**
 * 全局注册的自定义类型
 */
public interface GlobalTypePool {

    /**
     * 注册cell及其对应的holder工厂
     */
    void register(Class<? extends ItemCell> itemCellClass, IRecyclerVHFactory vhFactory);

    /**
     * 获取所有注册的类型
     */
    Map<Class<? extends ItemCell>, IRecyclerVHFactory> getFactories();
}
