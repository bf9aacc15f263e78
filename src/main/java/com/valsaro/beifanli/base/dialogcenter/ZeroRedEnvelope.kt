/*
 * Holds a nullable image URL, width, height and target string as a MineBexBaseModel.
 */
package com.valsaro.beifanli.base.dialogcenter

import com.valsaro.minebex.model2.MineBexBaseModel

data class ZeroRedEnvelope(
        val imgUrl: String?,
        val width: Int?,
        val height: Int?,
        val target: String?) : MineBexBaseModel()
