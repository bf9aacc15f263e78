package com.valsaro.beifanli.home.model

import com.valsaro.minebex.model2.MineBexBaseModel

/**
 * 内容集合相关bean
 */
data class ContentCollection(
    val top_info: TopInfo,
    val title: String,
    val sub_title: String,
    val target: String,
    val collection_element: Array<CollectionElement>
) : MineBexBaseModel()
