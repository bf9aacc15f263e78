/*
 * Data for one popup: its type with optional weex, image or guide content.
 */
package com.valsaro.beifanli.base.dialogcenter

import com.valsaro.minebex.model2.MineBexBaseModel

data class RebateUserPopupData(
        val type: String?,
        val weexInfo: WeexInfo?,
        val imageInfo: ImageInfo?,
        val newerPersonGuideInfo: NewPersonGuideInfo?
) : MineBexBaseModel()
