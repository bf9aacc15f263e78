/*
 * Base of the biz list holders that BizViewHelper creates by view type and binds with bindData; a
 * holder may be handed a listener for clicks on its item.
 */
package com.valsaro.minebex.bizview.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.bizview.model.IBaseBizModel;

public abstract class BaseBizHolder extends RecyclerView.ViewHolder {

    public BaseBizHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(IBaseBizModel model, int position);

    public interface OnItemViewClickListener {
        void onItemViewClick(View view, IBaseBizModel model, int position);
    }
}
