/*
 * Bundles the show, taoke, biz and track parameter models with a host string and arrives as
 * AliBcSDKResponse.data.
 */
package com.valsaro.beifanli.base.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class AliBcSDKModel(var showParams: AliBcShowParamsModel,
                         var taokeParams: AliBcTaokeParams,
                         var bizParams: AliBcBizParams,
                         var trackParams: AliBcTrackParams,
                         var host: String) : MineBexBaseModel() {
    /**
     * Each nested model prints through its own toString, so bizExtMap shows only two fields.
     */
    override fun toString(): String {
        return "AliBcSDKModel(showParams=$showParams, taokeParams=$taokeParams, bizParams=$bizParams, trackParams=$trackParams, host='$host')"
    }
}
