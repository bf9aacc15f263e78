/*
 * The guide pages, plus the red envelope the dialog shows after them.
 */
package com.valsaro.beifanli.base.dialogcenter

import com.valsaro.minebex.model2.MineBexBaseModel

data class NewPersonGuideInfo(
        val guideInfos: ArrayList<GuideInfos>?,
        val zeroRedEnvelope: ZeroRedEnvelope?
) : MineBexBaseModel()
