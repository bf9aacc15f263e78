/*
 * Fills a feed-stream row that promotes one limited-time product, reading everything from the
 * bean's limit_promotion object and its top_info header. The constructor looks up every child view
 * once, and bind then fills them for each position: header title, link text and color, three
 * images, product texts, the coupon block and the price block. Only the header "more" area reacts
 * to clicks, and it passes the promotion's target to Router. The item click listener and position
 * handed to bind are not used.
 */
package com.valsaro.beifanli.home.adapter.viewholder.home.feedstream

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter
import com.valsaro.beifanli.base.utils.BdUtils
import com.valsaro.beifanli.base.utils.ImageLoadUtils
import com.valsaro.beifanli.base.utils.Router
import com.valsaro.beifanli.home.R
import com.valsaro.beifanli.home.model.HomeDataokeProductBean
import com.valsaro.beifanli.home.model.LimitPromotion
import com.valsaro.beifanli.home.model.TopInfo

class LimitPromotionViewHolder(view: View) : RecyclerView.ViewHolder(view), FeedStreamViewHolder {
    var rootView = view
    var backgroundImage: ImageView? = null
    var titleView: TextView? = null
    var arrowImage: ImageView? = null
    var moreText: TextView? = null
    var image: ImageView? = null
    var nameText: TextView? = null
    var couponView: TextView? = null
    var earnText: TextView? = null
    var couponPriceText: TextView? = null
    var beforeCouponPriceText: TextView? = null
    var markText: TextView? = null
    var couponLayout: LinearLayout? = null
    var couponHintText: TextView? = null
    var hasSoldText: TextView? = null
    var moreLayout: RelativeLayout? = null

    /**
     * Views are looked up once per holder, so bind, which runs on every recycle, only sets values.
     * A field stays null if the layout lacks that id, and every later access goes through ?. so a
     * missing view is skipped.
     */
    init {
        backgroundImage = rootView.findViewById<ImageView>(R.id.ivBg)
        titleView = rootView.findViewById<TextView>(R.id.tvTitle)
        arrowImage = rootView.findViewById<ImageView>(R.id.ivArrow)
        moreText = rootView.findViewById<TextView>(R.id.tvMore)
        image = rootView.findViewById<ImageView>(R.id.ivImage)
        nameText = rootView.findViewById<TextView>(R.id.tvName)
        couponView = rootView.findViewById<TextView>(R.id.tvCoupon)
        earnText = rootView.findViewById<TextView>(R.id.tvEarn)
        couponPriceText = rootView.findViewById<TextView>(R.id.tvCouponPrice)
        beforeCouponPriceText = rootView.findViewById<TextView>(R.id.tvBeforeCouponPrice)
        markText = rootView.findViewById<TextView>(R.id.tvMark)
        couponLayout = rootView.findViewById(R.id.llCoupon)
        couponHintText = rootView.findViewById(R.id.tvCouponHint)
        hasSoldText = rootView.findViewById(R.id.tvHasSold)
        moreLayout = rootView.findViewById(R.id.rlMore)
    }

    override fun bind(productBean: HomeDataokeProductBean, mOnItemClickListener: BaseRecyclerViewAdapter.OnItemClickListener, mContext: Context, pos: Int) {
        val limitPromotion = productBean.limit_promotion
        val top_info: TopInfo = limitPromotion.top_info
        titleView?.setText(top_info.title)
        moreText?.setText(top_info.text)
        // The color may come with or without a leading '#'. "FF0000" becomes "#FF0000" (7 chars),
        // and an eight-digit value becomes 9 chars; these are the two lengths Color.parseColor
        // takes as RRGGBB and AARRGGBB. Any other length, such as "FFF" turned into "#FFF" (4
        // chars), falls back to the fixed default color, and so does an empty value.
        if (!TextUtils.isEmpty(top_info.text_color)) {
            var color = top_info.text_color
            if (!color.startsWith("#")) {
                color = "#$color"
            }
            if (color.length == 7 || color.length == 9) {
                moreText?.setTextColor(Color.parseColor(color))
            } else {
                moreText?.setTextColor(Color.parseColor("#FF6619"))
            }
        } else {
            moreText?.setTextColor(Color.parseColor("#FF6619"))
        }

        // The arrow icon and header background come from top_info, while the product picture comes
        // from the promotion itself.
        ImageLoadUtils.loadImageWithDiskCache(mContext, top_info.target_icon, arrowImage)
        ImageLoadUtils.loadImageWithDiskCache(mContext, top_info.img, backgroundImage)
        ImageLoadUtils.loadImageWithDiskCache(mContext, limitPromotion.img, image)
        markText?.setText(limitPromotion.desc)
        nameText?.setText(limitPromotion.title)

        // The listener is reassigned on every bind, so a recycled holder opens the target of the
        // promotion it now shows rather than an earlier one.
        moreLayout?.setOnClickListener { v: View -> openTarget(mContext, limitPromotion, v) }
        // A zero coupon_amount removes the whole coupon block with GONE, so it frees its space.
        // Otherwise the amount is formatted by BdUtils.buildYenPrice.
        if (limitPromotion.coupon_amount == 0) {
            couponLayout?.visibility = View.GONE
        } else {
            couponLayout?.visibility = View.VISIBLE
            if (limitPromotion.coupon_amount == 0) {
                couponHintText?.visibility = View.INVISIBLE
                couponView?.visibility = View.INVISIBLE
            } else {
                couponHintText?.visibility = View.VISIBLE
                couponView?.visibility = View.VISIBLE
                couponView?.setText(BdUtils.buildYenPrice(limitPromotion.coupon_amount))
            }
        }
        hasSoldText?.setText(limitPromotion.sold_num)
        couponPriceText?.setText(BdUtils.concatPriceText("", limitPromotion.price_actual))
        // The commission decides which secondary price appears. With a nonzero commission, the
        // prefixed rebate text is shown and the pre-coupon price is GONE. With zero commission,
        // the rebate is hidden and the pre-coupon price is struck through, or left INVISIBLE
        // (still taking space) when price is also zero.
        if (limitPromotion.commission == 0) {
            earnText?.visibility = View.GONE
            if (limitPromotion.price == 0) {
                beforeCouponPriceText?.visibility = View.INVISIBLE
            } else {
                BdUtils.setStrikeThrough(beforeCouponPriceText)
                beforeCouponPriceText?.setText(BdUtils.buildYenPrice(limitPromotion.price))
                beforeCouponPriceText?.visibility = View.VISIBLE
            }
        } else {
            earnText?.setText("返" + BdUtils.buildYenPrice(limitPromotion.commission))
            beforeCouponPriceText?.visibility = View.GONE
            earnText?.visibility = View.VISIBLE
        }
    }

    /**
     * The clicked view is ignored; only the promotion's target reaches Router.openRouterOrUrl.
     */
    private fun openTarget(mContext: Context, limitPromotion: LimitPromotion, v: View?) {
        Router.openRouterOrUrl(mContext, limitPromotion.target)
    }
}
