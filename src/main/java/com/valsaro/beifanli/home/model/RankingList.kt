/*
 * Describes one ranked item: its title, image, prices, coupon amount, commission, top mark and its
 * own target.
 */
package com.valsaro.beifanli.home.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class RankingList(
        val commission:Int,
        val title:String,
        val img:String,
        val price_actual:Int,
        val price:Int,
        val coupon_amount:Int,
        val top_mark:String,
        val ranking_target:String
) :MineBexBaseModel()
