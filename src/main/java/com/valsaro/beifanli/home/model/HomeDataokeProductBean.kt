/*
 * Holds one home-feed product entry as a data class on MineBexBaseModel. It carries ids, picture
 * and video URL arrays, integer money fields, and nested Label, PictureAd, RankInfo,
 * LimitPromotion and ContentCollection objects.
 */
package com.valsaro.beifanli.home.model

import com.valsaro.minebex.model2.MineBexBaseModel

/**
 * Every property is a non-null val, so each one must be supplied when the object is built. For
 * example, a commission of 1250 stands for 12.50.
 */
data class HomeDataokeProductBean(
    val item_id: String,// 商品id
    val goods_id: Long,// 商品id
    val dtk_id: Int,// 大淘客四方精选id
    val picture_list: Array<String>,// 商品图片
    val video_list: Array<String>,// 商品视频
    val brand_name: String,// 品牌名称
    val title_short: String,// 短标题
    val commission: Int,// 佣金*100
    val price_actual: Int,// 商品价格
    val author_avatar: String,// 小编头像
    val author_name: String,// 小编名字
    val coupon_amount: Int,// 优惠券金额*100

    val target: String,// 打开商品或分享页
    val tags_discount: String,// 商品标签文案：【限时折扣】
    val tags_category: String,// 商品标签文案：【百货】

    val is_ad: Boolean,// 是否有广告
    val price: Int,// 商品价格

    val top_mark: Label,// 商品左上角标
    val bottom_mark: Label,// 商品右下角标
    val sale_desc: String,// 直播前销量文案
    val type: Int,
    val picture_ad: PictureAd,// 选品广告

    val rank_info: RankInfo,// 直播时商品排名信息

    val limit_promotion: LimitPromotion,
    val content_collection: ContentCollection
) : MineBexBaseModel()
