/*
 * Shows shop rating entries, each with a title, a level and a score taken from a ShopScoreBean.
 * The level and score share one color parsed from the bean, and the same color draws a 0.5dp
 * border around the level on a rounded background built fresh each bind. The row's gravity depends
 * on its position modulo three.
 */
package com.valsaro.beifanli.home.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.frame.adapter.PageRecyclerViewAdapter;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.model.ProductDetailTem;

import java.util.List;

public class ShopEvaluationAdapter extends PageRecyclerViewAdapter<ProductDetailTem.ShopScoreBean>  {


    public ShopEvaluationAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pdt_shop_evaluation, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder baseViewHolder, int position) {
        VH holder = (VH) baseViewHolder;
        ProductDetailTem.ShopScoreBean titleBean = getData().get(position);
        holder.titleText.setText(titleBean.title);
        holder.levelText.setText(titleBean.level);
        holder.scoreText.setText(titleBean.score);
        // Turns the bean's color string into the one int applied to both texts and to the border.
        int color = BdUtils.parseColorWithFallback(titleBean.color, "");
        holder.levelText.setTextColor(color);
        holder.scoreText.setTextColor(color);
        // A new drawable per bind keeps one row's color from reaching other rows through a shared
        // background instance.
        GradientDrawable levelDrawable = new GradientDrawable();
        levelDrawable.setCornerRadius(BdUtils.dpToPxFloat(3));
        levelDrawable.setStroke(BdUtils.dpToPxFloat(0.5f),color);
        holder.levelText.setBackground(levelDrawable);

        // Positions 0, 3, 6 and so on align left, and positions 2, 5, 8 and so on align right.
        // Positions 1, 4, 7 and so on are not changed here.
        int type = position%3;
        if (type == 0) {
            holder.rootLayout.setGravity(Gravity.LEFT);
        } else if (type == 2) {
            holder.rootLayout.setGravity(Gravity.RIGHT);
        }

    }

    /**
     * Caches the item views; rootLayout is the container whose gravity the bind step sets.
     */
    public class VH extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView levelText;
        TextView scoreText;
        LinearLayout rootLayout;

        public VH(View view) {
            super(view);
            levelText = (TextView) view.findViewById(R.id.tvLevel);
            scoreText = (TextView) view.findViewById(R.id.tvScore);
            titleText = (TextView) view.findViewById(R.id.tvName);
            rootLayout = (LinearLayout) view.findViewById(R.id.llRoot);

        }
    }
}
