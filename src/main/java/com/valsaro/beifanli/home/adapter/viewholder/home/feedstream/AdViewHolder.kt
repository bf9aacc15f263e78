/*
 * Shows one picture ad in the feed. The image height is set so the picture keeps the ad's aspect
 * ratio at the feed's shared item width, and the picture is then loaded through the disk-cached
 * loader.
 */
package com.valsaro.beifanli.home.adapter.viewholder.home.feedstream

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter
import com.valsaro.beifanli.base.utils.ImageLoadUtils
import com.valsaro.beifanli.home.R
import com.valsaro.beifanli.home.adapter.FeedStreamProductAdapter
import com.valsaro.beifanli.home.model.HomeDataokeProductBean

class AdViewHolder(var rootView: View) : RecyclerView.ViewHolder(rootView), FeedStreamViewHolder {

    var adImage: ImageView? = null

    init {
        adImage = rootView.findViewById(R.id.ivImage)
    }

    override fun bind(productBean: HomeDataokeProductBean, mOnItemClickListener: BaseRecyclerViewAdapter.OnItemClickListener, mContext: Context, position: Int) {
        val ad = productBean.picture_ad
        val params = adImage?.layoutParams
        params?.also {
            // Height is height/width × itemWidth. For example, a 750×300 ad at itemWidth 345 gives
            // 300/750×345 = 138. A zero width makes the float quotient infinite, and toInt turns
            // that into Int.MAX_VALUE.
            it.height =
                (ad.height.toFloat() / ad.width.toFloat() * FeedStreamProductAdapter.itemWidth).toInt()
        }
        adImage?.layoutParams = params
        ImageLoadUtils.loadImageWithDiskCache(mContext, ad.img, adImage)
    }

}
