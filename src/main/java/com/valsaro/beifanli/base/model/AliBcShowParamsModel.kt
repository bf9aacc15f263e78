/*
 * Carries linkKey, openByAliApp, failMode and degradeUrl as the showParams part of AliBcSDKModel.
 */
package com.valsaro.beifanli.base.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class AliBcShowParamsModel(var linkKey: String,
                                var openByAliApp: Boolean,
                                var failMode: Int,
                                var degradeUrl: String) : MineBexBaseModel() {
    /**
     * Lists all four fields and puts quotes around the two string values.
     */
    override fun toString(): String {
        return "AliBcShowParamsModel(linkKey='$linkKey', openByAliApp=$openByAliApp, failMode=$failMode, degradeUrl='$degradeUrl')"
    }
}
