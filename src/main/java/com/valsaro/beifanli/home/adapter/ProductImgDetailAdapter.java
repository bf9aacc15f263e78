/*
 * Lists product detail images from a list of URL strings, one item layout per image. URLs ending
 * in the case-sensitive suffix ".gif" are loaded through Glide's GIF decoder so they animate. All
 * other URLs go through ImageLoadUtils.loadImageDefault.
 */
package com.valsaro.beifanli.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valsaro.minebex.frame.adapter.PageRecyclerViewAdapter;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.home.R;

import java.util.List;

public class ProductImgDetailAdapter extends PageRecyclerViewAdapter<String> {
    public ProductImgDetailAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_product_img_detail, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder baseViewHolder, int position) {
        VH holder = (VH) baseViewHolder;
        // Entries must be non-null Strings: the raw List passed to the constructor is unchecked,
        // and endsWith is called on the entry directly.
        String imgUrl = getData().get(position);
        if (imgUrl.endsWith(".gif")) {
            Glide.with(mContext).asGif().load(imgUrl).into(holder.imageView);
        } else {
            ImageLoadUtils.loadImageDefault(mContext, imgUrl, holder.imageView);
        }
    }

    public class VH extends RecyclerView.ViewHolder {

        ImageView imageView;

        public VH(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.ivPic);
        }
    }
}
