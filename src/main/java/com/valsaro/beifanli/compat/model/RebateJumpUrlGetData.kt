/*
 * Holds the nullable jump URL from a rebate response.
 */
package com.valsaro.beifanli.compat.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class RebateJumpUrlGetData(
    val jumpUrl: String?
) : MineBexBaseModel()
