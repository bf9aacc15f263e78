/*
 * One entry parsed by Gson, whose JSON keys "name", "id_card" and "id" map to differently named
 * properties.
 */
package com.valsaro.beishop.mine.settings.model

import com.google.gson.annotations.SerializedName
import com.valsaro.minebex.model2.MineBexBaseModel

data class OftenUseBuyerData(@SerializedName("name") var userName: String?,
                             @SerializedName("id_card") var uidCard: String?,
                             @SerializedName("id") var id: String?
) : MineBexBaseModel()
