/*
 * RecyclerView holder base for data of type T; bindData returns false for null data without
 * calling the subclass, and otherwise returns whatever bindDataInternal returns.
 */
package com.valsaro.minebex.hbhotplugui.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerHolder<T> extends RecyclerView.ViewHolder implements Holder<T> {

    public BaseRecyclerHolder(View itemView) {
        super(itemView);
    }

    /**
     * mView与数据做绑定
     */
    protected abstract boolean bindDataInternal(T data);

    @Override
    public boolean bindData(T data) {
        if (data == null) {
            return false;
        } else {
            return bindDataInternal(data);
        }
    }
}
