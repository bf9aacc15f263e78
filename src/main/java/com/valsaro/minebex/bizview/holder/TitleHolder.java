/*
 * Shows a BizModel's titleModel in a ComboTitleView. The static create methods inflate the layout,
 * the constructor finds the title view once, and bindData passes the model's title to it.
 */
package com.valsaro.minebex.bizview.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.bizview.model.BizModel;
import com.valsaro.minebex.bizview.model.IBaseBizModel;
import com.valsaro.minebex.bizview.view.ComboTitleView;

public class TitleHolder extends BaseBizHolder {

    private Context context;

    private final ComboTitleView titleView;

    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent) {
        return create(context, parent, null);
    }

    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent, OnItemViewClickListener onItemViewClickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.biz_title_holder_view, parent, false);
        return new TitleHolder(context, view, onItemViewClickListener);
    }


    public TitleHolder(Context context, View itemView, OnItemViewClickListener onItemViewClickListener) {
        super(itemView);
        this.context = context;
        titleView = (ComboTitleView) itemView.findViewById(R.id.biz_title_text);
    }


    @Override
    public void bindData(IBaseBizModel model, int position) {
        if (model == null || !(model instanceof BizModel) ){
            return;
        }

        BizModel bizModel = (BizModel) model;

        if (bizModel.titleModel != null) {
            titleView.setTitle(bizModel.titleModel);
        }
    }
}
