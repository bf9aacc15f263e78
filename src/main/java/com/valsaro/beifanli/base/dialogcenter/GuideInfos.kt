/*
 * Holds a guide image's URL, its size and reminder text, each of which may be missing.
 */
package com.valsaro.beifanli.base.dialogcenter

import com.valsaro.minebex.model2.MineBexBaseModel

data class GuideInfos(
        val imgUrl: String?,
        val width: Int?,
        val height: Int?,
        val remindText: String?
) : MineBexBaseModel()
