/*
 * Holds a Gson-parsed response with a message, a success flag, feedback text and a raw JSON array.
 * On each read, settingList turns that array into SettingDatasModel items.
 */
package com.valsaro.beishop.mine.settings.model

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import com.valsaro.minebex.model2.MineBexBaseModel
import com.valsaro.beifanli.mine.settings.model.SettingDatasModel

class AboutModel : MineBexBaseModel() {

    @SerializedName("message")
    var message: String? = null
    @SerializedName("success")
    var success: Boolean = false
    @SerializedName("feed_back")
    var feedBack: String? = null
    @SerializedName("setting_datas")
    var settingDatas: JsonArray? = null

    // Flattens the nested arrays of "setting_datas" into a single list of setting items
    val settingList: List<Any>?
        get() {
            val settingDatas = this.settingDatas
            val datas = ArrayList<Any>()
            // A missing or empty array gives null, while a non-empty array that holds no objects
            // gives an empty list.
            if (settingDatas == null || settingDatas.size() <= 0) {
                return null
            }
            // Only one level of nesting is read: for [[{a},{b}], 5, [{c}]] the result holds three
            // items, and the 5 is skipped.
            for (jsonElement in settingDatas) {
                if (jsonElement.isJsonArray) {
                    for (jsonE in jsonElement.asJsonArray) {
                        if (jsonE.isJsonObject) {
                            val e = Gson().fromJson(jsonE, SettingDatasModel::class.java)
                            datas.add(e)
                        }
                    }
                }
            }
            return datas
        }
}
