/*
 * Binds one buyer entry from a product detail marquee, loading the avatar with a default
 * placeholder and setting the description text. Views are looked up once, so bind can be repeated.
 */
package com.valsaro.beifanli.home.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valsaro.minebex.imageloader.ImageLoader
import com.valsaro.beifanli.home.R
import com.valsaro.beifanli.home.model.ProductDetailTem

class MarqueeBuyerViewHolder(val view: View) {
    private val avatar: ImageView = view.findViewById(R.id.buyer_avatar)
    private val descText: TextView = view.findViewById(R.id.buyer_text)

    fun bind(data: ProductDetailTem.MarqueeBuyer) {
        ImageLoader
            .with(view.context)
            .load(data.avatar)
            .placeholder(R.drawable.default_80_80)
            .into(avatar)
        descText.text = data.desc
    }
}
