/*
 * Fetches the account about-info method without parameters and parses the reply into AboutModel.
 */
package com.valsaro.beishop.mine.settings.request

import com.valsaro.minebex.net.BaseApiRequest
import com.valsaro.beishop.mine.settings.model.AboutModel

class GetAccountInfo : BaseApiRequest<AboutModel>() {
    init {
        setApiMethod("beidian.account.about.info")
    }
}
