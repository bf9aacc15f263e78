/*
 * Response wrapper parsed by Gson, with a success flag, a message, and a list of OftenUseBuyerData
 * entries under "data".
 */
package com.valsaro.beishop.mine.settings.model

import com.google.gson.annotations.SerializedName
import com.valsaro.minebex.model2.MineBexBaseModel

data class OftenUseBuyerBean(@SerializedName("success") var success: Boolean?,
                             @SerializedName("message") var message: String?,
                             @SerializedName("data") var oftenUseBuyerDatas: ArrayList<OftenUseBuyerData>?) : MineBexBaseModel()
