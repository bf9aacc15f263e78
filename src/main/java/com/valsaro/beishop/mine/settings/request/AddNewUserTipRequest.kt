/*
 * Requests the real-name template method with no parameters and parses the reply into
 * OftenUserAddTipBean.
 */
package com.valsaro.beishop.mine.settings.request

import com.valsaro.minebex.net.BaseApiRequest
import com.valsaro.beishop.mine.settings.model.OftenUserAddTipBean

class AddNewUserTipRequest : BaseApiRequest<OftenUserAddTipBean>() {
    init {
        setApiMethod("minebex.module.member.real.name.template")
    }
}
