/*
 * Payload holding the "tip_info" and "agree_info" strings, both nullable, so callers must handle
 * either one being absent.
 */
package com.valsaro.beishop.mine.settings.model

import com.google.gson.annotations.SerializedName
import com.valsaro.minebex.model2.MineBexBaseModel

data class OftenUserAddTipData(@SerializedName("tip_info") var tipInfo: String?,
                               @SerializedName("agree_info") var agreeInfo: String?
) : MineBexBaseModel()
