/*
 * Wraps the one nullable URL of a popup's weexInfo.
 */
package com.valsaro.beifanli.base.dialogcenter

import com.valsaro.minebex.model2.MineBexBaseModel

data class WeexInfo (
        val url: String?
): MineBexBaseModel()
