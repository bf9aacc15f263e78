/*
 * Callback that fills an item with the data for its adapter position, given either the bare item
 * view or its ViewHolder.
 */
package com.valsaro.minebex.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnDataBindingListener {
    /**
     * 视图数据绑定接口，Item View数据绑定在此方法实现
     *
     * @param view     Item View
     * @param position Item View需要绑定数据的位置
     */
    void onBindBasicItemView(View view, int position);

    void onBindBasicItemView(RecyclerView.ViewHolder view, int position);
}
