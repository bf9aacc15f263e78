package com.valsaro.beifanli.home.model

import com.valsaro.minebex.model2.MineBexBaseModel

/**
 * 内容集合内元素bean
 */
data class CollectionElement(
    val commission: Int,
    val price_actual: Int,
    val price: Int,
    val coupon_amount: Int,
    val low_color_range: String,
    val high_color_range: String,
    val img: String,
    val mark: String,
    val target: String
) : MineBexBaseModel()
