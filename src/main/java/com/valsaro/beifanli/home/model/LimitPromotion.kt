/*
 * Immutable limited-time promotion block nested in HomeDataokeProductBean. It holds display texts,
 * a TopInfo header, integer prices and two link targets.
 */
package com.valsaro.beifanli.home.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class LimitPromotion(
    val img: String,// 背景图
    val top_info: TopInfo,// 图片上方文案
    val brand_name: String,// 品牌名称
    val title: String,// 标题
    val price: Int,// 价格
    val price_actual: Int,// 折后价
    val commission: Int,// 佣金
    val sold_num: String,// 已抢百分比
    val coupon_amount: Int,// 优惠券
    val item_target: String,// h5地址
    val target: String,// 协议
    val desc: String // 同标题
) : MineBexBaseModel()
