/*
 * Holds the views of one similar-product cell, looked up once so the adapter's bindItem can fill
 * them on each bind without searching the layout again.
 */
package com.valsaro.beifanli.home.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valsaro.beifanli.home.R

class SimilarRecommendItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val image = itemView.findViewById<ImageView>(R.id.iv_image)
    val moneyBackText = itemView.findViewById<TextView>(R.id.tv_money_back)
    val titleText = itemView.findViewById<TextView>(R.id.tv_title)
    val priceText = itemView.findViewById<TextView>(R.id.tv_price)
    val couponLayout = itemView.findViewById<LinearLayout>(R.id.ll_coupon)
    val couponText = itemView.findViewById<TextView>(R.id.tvCoupon)
    val originPriceText = itemView.findViewById<TextView>(R.id.tv_origin_price)
    /**
     * The adapter overwrites its height on every bind with the computed column width.
     */
    val cornerContainer = itemView.findViewById<View>(R.id.corner_container)
}
