/*
 * Thin divider between items of a biz list (type_item_line); it has no data to bind.
 */
package com.valsaro.minebex.bizview.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.bizview.model.IBaseBizModel;

public class ItemLineHolder extends BaseBizHolder {

    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.hotplugui_default_item_divider_line_view, parent, false);
        return new ItemLineHolder(view);
    }

    public ItemLineHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(IBaseBizModel model, int position) {
    }
}
