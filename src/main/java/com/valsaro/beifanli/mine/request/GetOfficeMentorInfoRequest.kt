/*
 * API request whose response is parsed into OfficeMentorModel, with its method name fixed at
 * construction.
 */
package com.valsaro.beifanli.mine.request

import com.valsaro.minebex.net.BaseApiRequest
import com.valsaro.beifanli.mine.model.OfficeMentorModel

/**
 * @description 获取官方导师接口
 */
class GetOfficeMentorInfoRequest: BaseApiRequest<OfficeMentorModel>() {
    init {
        setApiMethod("beifanli.get.myteacher.info")
    }
}
