/*
 * Contract that takes a list of ItemCells and returns a resulting list.
 */
package com.valsaro.minebex.hbhotplugui.service;

import com.valsaro.minebex.hbhotplugui.cell.ItemCell;

import java.util.List;

public interface IComposer {

    List<ItemCell> compose(List<ItemCell> itemCells);
}
