/*
 * Renders a content-collection card: a header with a background picture, title and explanatory
 * text, then up to four product slots. Each slot has a picture, a mark label, a coupon price, and
 * either a commission line or a struck-through original price. bind styles the header and hands
 * each of the first four elements to bindCollectionElement together with that slot's views.
 * bindCollectionElement sizes and loads the picture, paints the mark with a gradient from
 * applyGradientBackground, and chooses which price view shows. Colour strings follow one rule
 * throughout: add a missing '#', accept only 7 or 9 characters, and otherwise use a fixed default.
 */
package com.valsaro.beifanli.home.adapter.viewholder.home.feedstream

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter
import com.valsaro.beifanli.base.utils.BdUtils
import com.valsaro.beifanli.base.utils.ImageLoadUtils
import com.valsaro.beifanli.home.R
import com.valsaro.beifanli.home.adapter.FeedStreamProductAdapter
import com.valsaro.beifanli.home.model.CollectionElement
import com.valsaro.beifanli.home.model.HomeDataokeProductBean

class ContentCollectionViewHolder(var rootView: View) : RecyclerView.ViewHolder(rootView), FeedStreamViewHolder {
    // 背景属性
    var bgImage: ImageView? = null
    var title: TextView? = null
    var explain: TextView? = null

    //四个配置属性
    var icon1: ImageView? = null
    /**
     * Fields ending in 1 to 4 belong to slots 1 to 4. bind sends element index 0 to slot 1, index
     * 1 to slot 2, and so on.
     */
    var mark1: TextView? = null
    var afterCoupon1: RelativeLayout? = null
    var y1: TextView? = null
    var couponPrice1: TextView? = null
    var earn1: TextView? = null
    var beforeCouponPrice1: TextView? = null
    var icon2: ImageView? = null
    var mark2: TextView? = null
    var afterCoupon2: RelativeLayout? = null
    var y2: TextView? = null
    var couponPrice2: TextView? = null
    var earn2: TextView? = null
    var beforeCouponPrice2: TextView? = null
    var icon3: ImageView? = null
    var mark3: TextView? = null
    var afterCoupon3: RelativeLayout? = null
    var y3: TextView? = null
    var couponPrice3: TextView? = null
    var earn3: TextView? = null
    var beforeCouponPrice3: TextView? = null
    var icon4: ImageView? = null
    var mark4: TextView? = null
    var afterCoupon4: RelativeLayout? = null
    var y4: TextView? = null
    var couponPrice4: TextView? = null
    var earn4: TextView? = null
    var beforeCouponPrice4: TextView? = null

    /**
     * All lookups happen once here, so bind works on cached references. An id absent from the
     * inflated layout leaves its field null, and the ?.also calls then skip that view.
     */
    init {
        bgImage = rootView.findViewById(R.id.ivBg)
        title = rootView.findViewById(R.id.tvTitle)
        explain = rootView.findViewById(R.id.tvExplain)
        icon1 = rootView.findViewById(R.id.ivIcon1)
        mark1 = rootView.findViewById(R.id.tvMark1)
        afterCoupon1 = rootView.findViewById(R.id.rlAfterCoupon1)
        y1 = rootView.findViewById(R.id.tvY1)
        couponPrice1 = rootView.findViewById(R.id.tvCouponPrice1)
        earn1 = rootView.findViewById(R.id.tvEarn1)
        beforeCouponPrice1 = rootView.findViewById(R.id.tvBeforeCouponPrice1)
        icon2 = rootView.findViewById(R.id.ivIcon2)
        mark2 = rootView.findViewById(R.id.tvMark2)
        afterCoupon2 = rootView.findViewById(R.id.rlAfterCoupon2)
        y2 = rootView.findViewById(R.id.tvY2)
        couponPrice2 = rootView.findViewById(R.id.tvCouponPrice2)
        earn2 = rootView.findViewById(R.id.tvEarn2)
        beforeCouponPrice2 = rootView.findViewById(R.id.tvBeforeCouponPrice2)
        icon3 = rootView.findViewById(R.id.ivIcon3)
        mark3 = rootView.findViewById(R.id.tvMark3)
        afterCoupon3 = rootView.findViewById(R.id.rlAfterCoupon3)
        y3 = rootView.findViewById(R.id.tvY3)
        couponPrice3 = rootView.findViewById(R.id.tvCouponPrice3)
        earn3 = rootView.findViewById(R.id.tvEarn3)
        beforeCouponPrice3 = rootView.findViewById(R.id.tvBeforeCouponPrice3)
        icon4 = rootView.findViewById(R.id.ivIcon4)
        mark4 = rootView.findViewById(R.id.tvMark4)
        afterCoupon4 = rootView.findViewById(R.id.rlAfterCoupon4)
        y4 = rootView.findViewById(R.id.tvY4)
        couponPrice4 = rootView.findViewById(R.id.tvCouponPrice4)
        earn4 = rootView.findViewById(R.id.tvEarn4)
        beforeCouponPrice4 = rootView.findViewById(R.id.tvBeforeCouponPrice4)
    }

    override fun bind(productBean: HomeDataokeProductBean, mOnItemClickListener: BaseRecyclerViewAdapter.OnItemClickListener, mContext: Context, position: Int) {
        val collection = productBean.content_collection

        // 应用背景样式
        val topInfo = collection.top_info
        title?.also {
            it.setText(topInfo.title)
        }
        explain?.also {
            it.setText(topInfo.text)
        }
        //text_color 为空时，默认 #FFA900
        if (TextUtils.isEmpty(topInfo.text_color)) {
            explain?.also {
                it.setTextColor(Color.parseColor("#FFA900"))
            }
        } else {
            // This applies the same rule as parseColorOrDefault, with default #FFA900. "333333"
            // becomes "#333333" (7 characters) and is used. "FFF" becomes "#FFF" (4 characters)
            // and falls back to the default.
            var color = topInfo.text_color
            if (!color.startsWith("#")) {
                color = "#$color"
            }
            if (color.length != 7 && color.length != 9) {
                explain?.also {
                    it.setTextColor(Color.parseColor("#FFA900"))
                }
            } else {
                explain?.also {
                    it.setTextColor(Color.parseColor(color))
                }
            }
        }
        ImageLoadUtils.loadImageWithDiskCache(
            mContext,
            topInfo.img,
            bgImage
        )
        // The four slots are cleared first, so when there is no element list the header is still
        // bound and the slots stay empty.
        clearCollectionElement(icon1, mark1, couponPrice1, beforeCouponPrice1, earn1)
        clearCollectionElement(icon2, mark2, couponPrice2, beforeCouponPrice2, earn2)
        clearCollectionElement(icon3, mark3, couponPrice3, beforeCouponPrice3, earn3)
        clearCollectionElement(icon4, mark4, couponPrice4, beforeCouponPrice4, earn4)
        val collection_element = collection.collection_element ?: return
        // Indices above 3 match no branch, so elements past the fourth are ignored. With fewer
        // than four elements, the higher slots stay cleared.
        for (i in collection_element.indices) {
            when (i) {
                0 -> bindCollectionElement(
                    mContext,
                    collection_element[i],
                    icon1,
                    mark1,
                    couponPrice1,
                    beforeCouponPrice1,
                    earn1
                )

                1 -> bindCollectionElement(
                    mContext,
                    collection_element[i],
                    icon2,
                    mark2,
                    couponPrice2,
                    beforeCouponPrice2,
                    earn2
                )

                2 -> bindCollectionElement(
                    mContext,
                    collection_element[i],
                    icon3,
                    mark3,
                    couponPrice3,
                    beforeCouponPrice3,
                    earn3
                )

                3 -> bindCollectionElement(
                    mContext,
                    collection_element[i],
                    icon4,
                    mark4,
                    couponPrice4,
                    beforeCouponPrice4,
                    earn4
                )
            }
        }
    }

    private fun clearCollectionElement(
        icon: ImageView?, mark: TextView?,
        couponPrice: TextView?, beforeCouponPrice: TextView?,
        earn: TextView?
    ) {
        icon?.setImageDrawable(null)
        mark?.text = ""
        mark?.background = null
        couponPrice?.text = ""
        beforeCouponPrice?.visibility = View.INVISIBLE
        earn?.visibility = View.GONE
    }

    fun bindCollectionElement(
        mContext: Context, collectionChild: CollectionElement,
        icon: ImageView?, mark: TextView?,
        couponPrice: TextView?, beforeCouponPrice: TextView?,
        earn: TextView?
    ) {
        // The picture height is half of the item width after removing 20dp, in integer pixels. For
        // example, itemWidth 700 with dpToPx returning 60 for 20dp gives (700 - 60) / 2 = 320.
        // Only the height is changed; the width comes from the layout.
        val w = (FeedStreamProductAdapter.itemWidth - BdUtils.dpToPx(mContext, 20)) / 2
        val params = icon?.layoutParams
        params?.also {
            it.height = w.toInt()
        }
        icon?.also {
            it.layoutParams = params
        }
        ImageLoadUtils.loadImageWithDiskCache(
            mContext,
            collectionChild.img,
            icon
        )
        //应用渐变色
        applyGradientBackground(
            mark!!,
            collectionChild.low_color_range,
            collectionChild.high_color_range
        )
        // mark must be non-null at this point because of the !! in the call above. Its gradient
        // runs from the element's low colour range to its high colour range.
        mark.setText(collectionChild.mark)
        couponPrice?.also {
            it.setText(BdUtils.concatPriceText("", collectionChild.price_actual))
        }
        //应用渐变色
        applyGradientBackground(
            mark,
            collectionChild.low_color_range,
            collectionChild.high_color_range
        )

        // There are three outcomes. Commission 0 and price 0 hides earn and makes the original
        // price INVISIBLE, so its space is kept. Commission 0 with a price shows that price struck
        // through in yen. Any commission shows "/返" plus the yen amount and removes the original
        // price with GONE.
        if (collectionChild.commission == 0) {
            earn?.also {
                it.setVisibility(View.GONE)
            }
            if (collectionChild.price == 0) {
                beforeCouponPrice?.also {
                    it.setVisibility(View.INVISIBLE)
                }
            } else {
                BdUtils.setStrikeThrough(beforeCouponPrice)
                beforeCouponPrice?.also {
                    it.setText(BdUtils.buildYenPrice(collectionChild.price))
                }
                beforeCouponPrice?.also {
                    it.setVisibility(View.VISIBLE)
                }
            }
        } else {
            earn?.also {
                it.setText("/返" + BdUtils.buildYenPrice(collectionChild.commission))
            }
            beforeCouponPrice?.also {
                it.setVisibility(View.GONE)
            }
            earn?.also {
                it.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * 解析颜色值，若为空或长度不符则返回默认颜色
     *
     * @param color        要解析的颜色字符串，如 "#FF6680"
     * @param defaultColor 默认颜色，如 "#FFFF6680"
     * @return 解析后的颜色值（Int类型）
     */
    fun parseColorOrDefault(color: String, defaultColor: String): Int {
        // After a missing '#' is added, a length of 7 or 9 selects the given colour and any other
        // length selects the default. For example, "FF6680" becomes "#FF6680" (7) and parses,
        // "#80FF6680" (9) parses with its alpha byte, and "F66" becomes "#F66" (4) and returns the
        // default. An empty string goes straight to the default.
        return if (TextUtils.isEmpty(color)) {
            Color.parseColor(defaultColor)
        } else {
            // 确保颜色有#号前缀
            var hexColor = color
            if (!hexColor.startsWith("#")) {
                hexColor = "#$hexColor"
            }
            if (hexColor.length == 7 || hexColor.length == 9) { // 支持带透明通道的颜色(#AARRGGBB或#RRGGBB)
                Color.parseColor(hexColor)
            } else {
                Color.parseColor(defaultColor)
            }
        }
    }


    /**
     * 应用渐变背景到TextView
     */
    fun applyGradientBackground(
        textView: TextView,
        startColor: String,
        endColor: String
    ) {
        // Empty or wrongly sized strings fall back to #80F49292 at the left end and #FFFF6680 at
        // the right end of the gradient.
        val colors = intArrayOf(
            parseColorOrDefault(startColor, "#80F49292"),
            parseColorOrDefault(endColor, "#FFFF6680")
        )

        val gradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            gradientType = GradientDrawable.LINEAR_GRADIENT

            this.colors = colors

            orientation = GradientDrawable.Orientation.LEFT_RIGHT

            // The array holds x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left. This gives square top-left and bottom-right corners, a 4dp top-right
            // corner and an 8dp bottom-left corner.
            cornerRadii = floatArrayOf(
                0f,
                0f,
                BdUtils.dpToPx(textView.context, 4).toFloat(),
                BdUtils.dpToPx(textView.context, 4).toFloat(),
                0f,
                0f,
                BdUtils.dpToPx(textView.context, 8).toFloat(),
                BdUtils.dpToPx(textView.context, 8).toFloat()
            )
            // A new drawable is built on every call, so each mark gets its own instance and no
            // colours are shared between slots.
            setSize(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        textView.background = gradientDrawable
    }

}
