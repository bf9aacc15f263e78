/*
 * Contract for an object that exposes a View and binds an ItemCell to it.
 */
package com.valsaro.minebex.hbhotplugui.viewholder;

import android.view.View;

import com.valsaro.minebex.hbhotplugui.cell.ItemCell;

/**
 * 关联ItemCell类 抽象接口
 *
 * @see BaseRecyclerHolder
 */
public interface BaseView {
    View getView();

    void bindCell(ItemCell cell);
}
