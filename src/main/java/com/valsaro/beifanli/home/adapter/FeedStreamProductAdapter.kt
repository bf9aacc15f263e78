/*
 * Feeds a paged RecyclerView of mixed home-feed rows. Ad-info elements get the banner type, while
 * a product bean supplies its own type value. That type picks the layout and holder, and any type
 * not listed falls through to the product layout. Product rows are bound with the shared item
 * click listener and queued with the optional exposure tracker, so setShowListener must be called
 * before rows bind if they are to be counted. The product column width lives in the companion and
 * is shared by every adapter instance.
 */
package com.valsaro.beifanli.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valsaro.minebex.AppGlobals
import com.valsaro.minebex.analyse.IdAnalyse
import com.valsaro.minebex.frame.adapter.PageRecyclerViewAdapter
import com.valsaro.beifanli.base.analyse.ListExposureTracker
import com.valsaro.beifanli.base.utils.BdUtils
import com.valsaro.beifanli.home.R
import com.valsaro.beifanli.home.adapter.viewholder.home.feedstream.AdViewHolder
import com.valsaro.beifanli.home.adapter.viewholder.home.feedstream.BannerViewHolder
import com.valsaro.beifanli.home.adapter.viewholder.home.feedstream.ContentCollectionViewHolder
import com.valsaro.beifanli.home.adapter.viewholder.home.feedstream.FeedStreamViewHolder
import com.valsaro.beifanli.home.adapter.viewholder.home.feedstream.LimitPromotionViewHolder
import com.valsaro.beifanli.home.adapter.viewholder.home.feedstream.ProductViewHolder
import com.valsaro.beifanli.home.adapter.viewholder.home.feedstream.RankingInfoViewHolder
import com.valsaro.beifanli.home.model.HomeDataokeModelBean
import com.valsaro.beifanli.home.model.HomeDataokeProductBean

class FeedStreamProductAdapter(
    context: Context,
    data: List<Any?>
) : PageRecyclerViewAdapter<Any?>(context, data) {

    companion object{
        /**
         * These are view-type codes. A product bean's type field is returned unchanged, so values
         * 1–5 must match what the data supplies. Ad-info elements get 99.
         */
        val typeBanner = 99
        val typeAd = 1
        val typeProduct = 2
        val typeRankingInfo = 3
        val typeContentCollection = 4
        val typeLimitPromotion = 5
        val typeUnknown = -1

        /**
         * Computed once, when the companion first loads: the screen width minus 16 dp in pixels,
         * then halved. For example, on a 1080 px screen where 16 dp is 48 px, (1080 − 48) / 2 =
         * 516 px. setItemWidth overrides it for all adapters.
         */
        @JvmField
        var itemWidth: Float =
            (BdUtils.getScreenWidth(AppGlobals.context) - BdUtils.dpToPx(
                AppGlobals.context,
                16
            )).toFloat() / 2

        fun setItemWidth(width: Float) {
            itemWidth = width
        }

        fun getItemWidth(): Float {
            return itemWidth
        }
    }


    private var showListener: ListExposureTracker? = null

    override fun getContentViewType(position: Int): Int {
        val obj = getItem(position)
        if (obj is HomeDataokeProductBean) {
            // A product bean's type is passed through as is, so a value such as 0 or 7 still
            // reaches onCreateContentViewHolder, whose else branch gives it the product layout.
            return obj.type
        } else if (obj is HomeDataokeModelBean.AdInfo) {
            return typeBanner
        }
        return typeUnknown
    }

    fun setShowListener(recommendListShowListener: ListExposureTracker) {
        this.showListener = recommendListShowListener
    }

    override fun onCreateContentViewHolder(

        parent: ViewGroup,

        viewType: Int

    ): RecyclerView.ViewHolder {

        val itemView: View

        return if (viewType == typeBanner) {

            itemView = inflateItemView(R.layout.item_home_dataoke_banner, parent)

            BannerViewHolder(itemView)

        } else if (viewType == typeAd) {

            itemView = inflateItemView(R.layout.item_home_feedstream_ad, parent)

            AdViewHolder(itemView)

        }  else if (viewType == typeRankingInfo) {

            itemView = inflateItemView(R.layout.item_home_feedstream_ranking_info, parent)

            RankingInfoViewHolder(itemView)

        } else if (viewType == typeLimitPromotion) {

            itemView = inflateItemView(R.layout.item_home_feedstream_limit_promotion, parent)

            LimitPromotionViewHolder(itemView)

        } else if (viewType == typeContentCollection) {

            itemView = inflateItemView(R.layout.item_home_feedstream_content_collection, parent)

            ContentCollectionViewHolder(itemView)

        } else {

            itemView = inflateItemView(R.layout.item_home_feedstream_product, parent)

            ProductViewHolder(itemView)

        }

    }

    private fun inflateItemView(layoutRes: Int, group: ViewGroup): View {

        // attachToRoot is false so the RecyclerView attaches the view itself, while the parent's
        // layout params still apply.
        return LayoutInflater.from(mContext).inflate(layoutRes, group, false)

    }
    

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val data = mData.get(position)

        // Both the holder class and the element class are checked, so a row whose holder and
        // element disagree is left unbound instead of failing a cast.
        if(holder is BannerViewHolder && data is HomeDataokeModelBean.AdInfo) {
            holder.bindAdInfo(data)
        }
        else if (holder is FeedStreamViewHolder && data is HomeDataokeProductBean) {
            holder.bind(data, mOnItemClickListener, mContext, position)
            // Each bound product row is queued with its position for exposure tracking. Nothing is
            // queued while no tracker has been set.
            showListener?.addPendingItem(data as IdAnalyse, position)
        }
    }

    /**
     * A null list counts as zero rows.
     */
    override fun getContentCount(): Int = if (mData == null) 0 else mData.size


    override fun addItem(obj: Any?): Boolean {
        return super.addItem(obj)
    }

    override fun addItems(collection: Collection<Any?>): Boolean {
        return super.addItems(collection)
    }

    fun resetData() {
        mFooterView = null
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, so an id follows the slot rather than the element: inserting an
        // item shifts the ids of every row after it.
        return position.toLong()
    }
}
