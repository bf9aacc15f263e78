/*
 * A GET request to the rebate.home.evaluate.config API, parsed into a NoInterestModel. It sets no
 * parameters of its own.
 */
package com.valsaro.beifanli.base.request

import com.valsaro.minebex.net.BaseApiRequest
import com.valsaro.minebex.netlibrary.NetRequest
import com.valsaro.beifanli.base.model.NoInterestModel

/**
 *   description: request of no interest
 */
class NoInterestRequest : BaseApiRequest<NoInterestModel>() {
    init {
        setRequestType(NetRequest.RequestType.GET)
        setApiMethod("rebate.home.evaluate.config")
    }
}
