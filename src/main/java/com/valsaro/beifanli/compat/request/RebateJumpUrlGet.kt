/*
 * Request whose API method name selects the rebate jump-URL endpoint; replies parse into
 * RebateJumpUrlGetModel.
 */
package com.valsaro.beifanli.compat.request

import com.valsaro.minebex.net.BaseApiRequest
import com.valsaro.beifanli.compat.model.RebateJumpUrlGetModel

class RebateJumpUrlGet : BaseApiRequest<RebateJumpUrlGetModel>() {
    init {
        setApiMethod("rebate.jump.url.get")
    }
}
