/*
 * Holds a ranking block: a target, its header info and the ranked items.
 */
package com.valsaro.beifanli.home.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class RankInfo(
        val target:String,
        val top_info:TopInfo,
        val ranking_list:Array<RankingList>
) :MineBexBaseModel()
