package com.valsaro.minebex.hbcell.register;

import com.valsaro.minebex.hbcell.HBCell;

/**
 * 接口描述，用于根据不同的实现构造不同的 cell，在 CellProviderRegistry 建立 key/value 映射，以供 adapter 分发消费
 */
public interface HBCellProvider {
    /**
     * 构造对应的 cell
     */
    HBCell createCell();
}
