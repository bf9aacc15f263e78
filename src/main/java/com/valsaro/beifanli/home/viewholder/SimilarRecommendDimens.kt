/*
 * Fixed grid constants shared by the similar-recommendation section.
 */
package com.valsaro.beifanli.home.viewholder

object SimilarRecommendDimens {
    const val SPAN_COUNT = 3
    const val ITEM_SPACING = 12
}
