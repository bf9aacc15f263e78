/*
 * Builds the page views of an ad carousel. The inherited base adapter holds the ads, the ViewPager
 * and the placeholder, and calls createItemView for each page.
 */
package com.valsaro.beifanli.home.ads

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.valsaro.minebex.ad.Ads
import com.valsaro.minebex.imageloader.ImageLoader
import com.valsaro.beifanli.home.R

/**
 * 广告轮播适配器
 */
class BdAdLoopAdapter(context: Context, loopData: List<Ads>, viewPager: ViewPager) : BdBaseLoopAdapter(context, loopData, viewPager) {

    override fun createItemView(imageUrl: String, position: Int): View {
        val view: View = View.inflate(context, R.layout.item_home_loop, null)
        val imageView: ImageView = view.findViewById(R.id.ivPic)
        // An empty URL skips loading, so the page shows the layout's image view untouched.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.with(context).load(imageUrl).placeholder(placeholderResId).into(imageView)
        }
        return view
    }

}
