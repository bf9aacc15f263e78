/*
 * Loads the list from the real-name list method into OftenUseBuyerBean; no request type is set
 * here, so the base class default applies.
 */
package com.valsaro.beishop.mine.settings.request

import com.valsaro.minebex.net.BaseApiRequest
import com.valsaro.beishop.mine.settings.model.OftenUseBuyerBean

/**
 * Description :常用买手
 */
class GetOftenUseBuyerRequest : BaseApiRequest<OftenUseBuyerBean>(){
    init {
        setApiMethod("minebex.module.member.real.name.list")
    }
}
