/*
 * Holds the office mentor response: a success flag and optional data carrying a class WeChat id
 * and QR code address.
 */
package com.valsaro.beifanli.mine.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class OfficeMentorModel(
    var success: Boolean,
    var data: OfficeMentorData?
) : MineBexBaseModel() {

    data class OfficeMentorData(
        var classWechatId: String?,
        var classQrcode: String?,
        var hasClassQrcode: Boolean
    ) : MineBexBaseModel()
}
