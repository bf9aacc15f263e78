/*
 * Groups itemId, shopId and the nested AliBcBizExtMap as the bizParams part of AliBcSDKModel.
 */
package com.valsaro.beifanli.base.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class AliBcBizParams(var itemId: String,
                          var shopId: String,
                          var bizExtMap: AliBcBizExtMap) : MineBexBaseModel() {
    /**
     * The nested map prints through its own two-field toString.
     */
    override fun toString(): String {
        return "AliBcBizParams(itemId='$itemId', shopId='$shopId', bizExtMap=$bizExtMap)"
    }
}
