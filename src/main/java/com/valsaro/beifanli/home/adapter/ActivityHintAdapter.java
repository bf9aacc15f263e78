/*
 * Adapts a list of activity hints into rows of a paged RecyclerView, each showing a hint label and
 * an HTML-formatted description.
 */
package com.valsaro.beifanli.home.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.frame.adapter.PageRecyclerViewAdapter;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.model.ProductDetailTem;

import java.util.List;

public class ActivityHintAdapter extends PageRecyclerViewAdapter<ProductDetailTem.ActivityHint> {

    public ActivityHintAdapter(Context context, List<ProductDetailTem.ActivityHint> list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pdt_newer_activity, parent, false);
        return new VH(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The description is parsed as HTML, so markup in desc is rendered; the hint is set as
        // plain text.
        final ProductDetailTem.ActivityHint activityHint = getData().get(position);
        VH baseViewHolder = (VH) holder;
        baseViewHolder.descView.setText(Html.fromHtml(activityHint.desc));
        baseViewHolder.hintView.setText(activityHint.hint);
    }

    public class VH extends RecyclerView.ViewHolder {
        private TextView hintView;
        private TextView descView;

        /**
         * Looks the two text views up once per holder so binding only sets text.
         */
        public VH(View view) {
            super(view);
            hintView = view.findViewById(R.id.tvHint);
            descView = view.findViewById(R.id.tvDesc);
        }
    }
}
