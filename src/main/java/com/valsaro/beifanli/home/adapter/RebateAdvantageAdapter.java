/*
 * Shows rebate advantage entries, each row pairing an AdvantageItemBean's description text with
 * its image loaded through ImageLoadUtils.loadImageDefault. The constructor takes a raw List, so
 * its entries must really be AdvantageItemBean objects, or the implicit cast when reading them
 * back throws a ClassCastException during binding.
 */
package com.valsaro.beifanli.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.frame.adapter.PageRecyclerViewAdapter;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.model.ProductDetailTem;

import java.util.List;

public class RebateAdvantageAdapter extends PageRecyclerViewAdapter<ProductDetailTem.AdvantageItemBean> {

    public RebateAdvantageAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pdt_rebate_advantage, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder baseViewHolder, int position) {
        VH holder = (VH) baseViewHolder;
        ProductDetailTem.AdvantageItemBean itemBean = getData().get(position);
        holder.descText.setText(itemBean.desc);
        ImageLoadUtils.loadImageDefault(mContext, itemBean.img, holder.imageView);
    }

    /**
     * Caches the description and image views of the item layout so each bind avoids repeated
     * lookups.
     */
    public class VH extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView descText;

        public VH(View view) {
            super(view);
            descText = (TextView) view.findViewById(R.id.tvDesc);
            imageView = (ImageView) view.findViewById(R.id.ivPic);
        }
    }
}
