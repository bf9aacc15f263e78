/*
 * Lets a data item name the registry key of its cell.
 */
package com.valsaro.minebex.hbcell.register;

/**
 * 根据 cellModel 的 getCellKey 返回 key 映射对应的 CellProvider
 */
public interface HBCellModel {
    String getCellKey();
}
