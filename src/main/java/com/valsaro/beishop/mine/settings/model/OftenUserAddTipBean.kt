/*
 * Response wrapper with a success flag and a message, whose "data" payload is one
 * OftenUserAddTipData object rather than a list.
 */
package com.valsaro.beishop.mine.settings.model

import com.google.gson.annotations.SerializedName
import com.valsaro.minebex.model2.MineBexBaseModel

data class OftenUserAddTipBean(@SerializedName("success") var success: Boolean?,
                               @SerializedName("message") var message: String?,
                               @SerializedName("data") var data: OftenUserAddTipData?) : MineBexBaseModel()
