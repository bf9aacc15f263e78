/*
 * Fills a three-column grid of similar products, binding each ProductBean to a
 * SimilarRecommendItemViewHolder and routing taps to the product target with a click event.
 * SimilarRecommendView builds this adapter with an already trimmed list. Item width is computed
 * once per adapter from the screen width. A null list yields an empty grid.
 */
package com.valsaro.beifanli.home.viewholder

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.minebex.common.analyse.Analyser
import com.valsaro.beifanli.base.model.ProductBean
import com.valsaro.beifanli.base.utils.BdUtils
import com.valsaro.beifanli.base.utils.ImageLoadUtils
import com.valsaro.beifanli.base.utils.Router
import com.valsaro.beifanli.home.R
import com.valsaro.beifanli.home.util.EllipsisHider
import java.util.HashMap

class SimilarRecommendAdapter(val context: Context, private val similarProductList: List<ProductBean>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read once at construction, so a later change in screen width is not reflected until a new
     * adapter is built.
     */
    private val screenWidth = BdUtils.getScreenWidth(context)
    /**
     * Screen width minus 24dp and two 6dp gaps, split three ways; for example, a 360px screen at
     * density 1 gives (360 - 24 - 12) / 3 = 108px.
     */
    private val itemWidth =
        (screenWidth - BdUtils.dpToPx(context, 24) - BdUtils.dpToPx(context, 6) * 2) / 3


    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(group, viewType)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): SimilarRecommendItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.similar_recommend_item_view, parent, false)
        return SimilarRecommendItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list is treated as empty rather than failing.
        return if (similarProductList != null) similarProductList.size else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as SimilarRecommendItemViewHolder, position)
    }

    fun bindItem(holder: SimilarRecommendItemViewHolder, position: Int) {
        val pBean = similarProductList?.get(position)
        // A missing list or null entry returns early, leaving the recycled holder showing whatever
        // it was last bound to.
        pBean ?: return

        holder.cornerContainer?.layoutParams?.apply {
            // Sets the container height to the computed column width on every bind.
            height = itemWidth
        }
        // Taobao items load without a placeholder, while all other items get one while the image
        // loads.
        if (pBean.isTaobao) ImageLoadUtils.loadImage(context, pBean.itemPicUrl, holder.image) else ImageLoadUtils.loadImageWithPlaceholder(
            context,
            pBean.itemPicUrl,
            holder.image
        )
        // A zero profit hides the label entirely, and any other value shows it with a prefix
        // before the yen-formatted amount.
        if (pBean.shareProfit == 0) {
            holder.moneyBackText?.visibility = View.GONE
        } else {
            holder.moneyBackText?.visibility = View.VISIBLE
            holder.moneyBackText?.text = "返${BdUtils.buildYenPrice(pBean.shareProfit)}"
            EllipsisHider.hideIfEllipsized(holder.moneyBackText, holder.couponLayout)
        }
        // With a title tag, the tag's url and size are passed along with the title to draw an
        // inline icon; otherwise plain text is used.
        if (pBean.titleTag != null) {
            BdUtils.setTextWithIcon(
                holder.titleText, pBean.itemTitle,
                pBean.titleTag.url,
                pBean.titleTag.width, pBean.titleTag.height
            )
        } else {
            holder.titleText?.text = pBean.itemTitle
        }
        if (pBean.coupon != null) {
            holder.couponText?.text = BdUtils.buildYenPrice(pBean.coupon.couponMoney).toString()
            holder.couponLayout?.visibility = View.VISIBLE
        } else {
            holder.couponLayout?.visibility = View.GONE
        }

        // Visibility is reset on every bind because holders are recycled and the ellipsis check
        // below receives this view.
        holder.originPriceText?.visibility = View.VISIBLE
        holder.originPriceText?.text = BdUtils.buildYenPriceSpan(pBean.itemPrice, 12f)
        holder.originPriceText?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        EllipsisHider.hideIfEllipsized(holder.originPriceText)

        holder.priceText?.text = BdUtils.buildTwoSizePriceSpan("¥", pBean.itemDiscountPrice, 16f, 13f)
        // The click listener captures this bind's product and position, then opens the target and
        // sends the click event.
        holder.itemView.setOnClickListener {
            Router.openRouterOrUrl(context, pBean.target)
            val props: MutableMap<String, Any> = HashMap()
            props["e_name"] = "相似推荐_商品点击"
            props["router"] = "bfl/product/detail"
            props["position"] = position
            props["item_id"] = pBean.itemId
            Analyser.peekInstance().trackEvent("event_click", props)
        }
    }
}
