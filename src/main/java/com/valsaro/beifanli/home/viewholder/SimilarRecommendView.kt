/*
 * Compound view that shows the similar-products section: an optional "check more" link and a grid
 * of at most two rows. updateView must be called to fill it after the layout is inflated in init.
 * The list is trimmed here, then passed to a new SimilarRecommendAdapter on every call.
 */
package com.valsaro.beifanli.home.viewholder

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valsaro.minebex.analyse.PageTracker
import com.valsaro.beifanli.base.model.ProductBean
import com.valsaro.beifanli.base.utils.Router
import com.valsaro.beifanli.home.R
import java.util.HashMap

class SimilarRecommendView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_similar_recommend_holder, this)
    }

    fun updateView(
        similarProductList: List<ProductBean>?,
        similarProductListSize: Int,
        hasMoreSimilar: Boolean?,
        moreSimilarTarget: String?
    ) {
        // A null flag counts as false, so the link and arrow are hidden.
        if (hasMoreSimilar == true) {
            findViewById<TextView?>(R.id.tv_check_more)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.iv_right_more)?.visibility = View.VISIBLE
            // The listener opens the more-similar target and sends a global click event; it is set
            // again on each call.
            findViewById<TextView?>(R.id.tv_check_more)?.setOnClickListener {
                Router.openRouterOrUrl(context, moreSimilarTarget)
                PageTracker.getInstance()
                    .sendGlobalEvent("event_click", HashMap<String, Any>().apply {
                        put("e_name", "相似推荐_查看更多点击")
                        put("router", "bfl/product/detail")
                    })
            }
        } else {
            findViewById<TextView?>(R.id.tv_check_more)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.iv_right_more)?.visibility = View.GONE
        }

        // Show one full row when fewer than two rows are available, otherwise at most two rows
        val shownList = if (similarProductList?.size ?: 0 > SimilarRecommendDimens.SPAN_COUNT) {
            // Worked cases with three columns: 2 items show all 2, 5 items show 3, and 7 items
            // show 6.
            if (similarProductList?.size ?: 0 < SimilarRecommendDimens.SPAN_COUNT * 2) {
                similarProductList?.subList(0, SimilarRecommendDimens.SPAN_COUNT)
            } else {
                similarProductList?.subList(0, SimilarRecommendDimens.SPAN_COUNT * 2)
            }
        } else {
            similarProductList
        }

        findViewById<RecyclerView?>(R.id.rv_similar_pdt_list)?.apply {
            // The grid is vertical with SPAN_COUNT columns, and a new layout manager is assigned
            // on every update.
            layoutManager = GridLayoutManager(getContext(), SimilarRecommendDimens.SPAN_COUNT, GridLayoutManager.VERTICAL, false)
        }
        // Each call replaces the adapter, so all visible cells are rebound from the trimmed list.
        findViewById<RecyclerView?>(R.id.rv_similar_pdt_list)?.adapter = SimilarRecommendAdapter(context, shownList)
    }
}
