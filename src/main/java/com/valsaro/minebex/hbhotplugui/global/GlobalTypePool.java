package com.valsaro.minebex.hbhotplugui.global;

import com.valsaro.minebex.hbhotplugui.cell.ItemCell;
import com.valsaro.minebex.hbhotplugui.viewholder.IVHFactory2;

import java.util.Map;

/**
 * 全局注册的自定义类型
 */
public interface GlobalTypePool {

    /**
     * 注册cell及其对应的holder工厂
     */
    void register(Class<? extends ItemCell> itemCellClass, IVHFactory2 vhFactory);

    /**
     * 获取所有注册的类型
     */
    Map<Class<? extends ItemCell>, IVHFactory2> getFactories();
}
