/*
 * IComposer that returns the very list it receives, unchanged, including null when given null.
 */
package com.valsaro.minebex.hbhotplugui.service.composer;

import com.valsaro.minebex.hbhotplugui.cell.ItemCell;
import com.valsaro.minebex.hbhotplugui.service.IComposer;

import java.util.List;

/**
 * compose简单的返回数据，不做处理
 */
public class PassThroughComposer implements IComposer {
    @Override
    public List<ItemCell> compose(List<ItemCell> itemCells) {
        return itemCells;
    }
}
