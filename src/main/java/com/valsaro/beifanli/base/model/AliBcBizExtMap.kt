/*
 * Holds nine mutable, non-null string fields and sits inside AliBcBizParams as bizExtMap;
 * data-class equality and copy still cover all nine.
 */
package com.valsaro.beifanli.base.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class AliBcBizExtMap(var pageType: String,
                          var dlRate: String,
                          var isvUserId: String,
                          var maxDlRate: String,
                          var vegasCode: String,
                          var flRate: String,
                          var couponActivityId: String,
                          var userRate: String,
                          var id: String) : MineBexBaseModel() {
    /**
     * Printed text shows only pageType and dlRate, even when nested in other models.
     */
    override fun toString(): String {
        return "AliBcBizExtMap(pageType='$pageType', dlRate='$dlRate')"
    }
}
