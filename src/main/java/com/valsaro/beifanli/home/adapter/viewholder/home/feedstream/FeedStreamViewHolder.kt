/*
 * Common binding contract for feed-stream view holders, so an adapter can bind any row from its
 * product bean, click listener, context and position.
 */
package com.valsaro.beifanli.home.adapter.viewholder.home.feedstream

import android.content.Context
import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter
import com.valsaro.beifanli.home.model.HomeDataokeProductBean

interface FeedStreamViewHolder {

    fun bind(
        productBean: HomeDataokeProductBean,
        mOnItemClickListener: BaseRecyclerViewAdapter.OnItemClickListener,
        mContext: Context,
        position: Int
    )
}
