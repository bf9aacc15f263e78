/*
 * A GET request to the beifanli.home.user.guide API that always asks for the homeGuideCart guide
 * and is parsed into a HighLightModel.
 */
package com.valsaro.beifanli.base.request

import com.valsaro.minebex.net.BaseApiRequest
import com.valsaro.minebex.netlibrary.NetRequest
import com.valsaro.beifanli.base.model.HighLightModel

class HighLightRequest : BaseApiRequest<HighLightModel>() {
    init {
        setRequestType(NetRequest.RequestType.GET)
        setApiMethod("beifanli.home.user.guide")
        mUrlParams["guideName"] = "homeGuideCart"
    }
}
