/*
 * Builds the POST request for the user popup API, with the route in the body and the push status
 * in the URL. routeToHome and withType can be chained to change it before it is sent.
 */
package com.valsaro.beifanli.base.dialogcenter

import android.text.TextUtils
import com.valsaro.minebex.AppGlobals
import com.valsaro.minebex.net.BaseApiRequest
import com.valsaro.minebex.netlibrary.NetRequest
import com.valsaro.beifanli.base.utils.BdUtils
import com.valsaro.beifanli.base.utils.PushStatusUtils

class RebateUserPopupGetRequest : BaseApiRequest<RebateUserPopupModel>() {

    init {
        setApiMethod("rebate.user.popup.get")
        setRequestType(NetRequest.RequestType.POST)
        mEntityParams["router"] = getRouter()

        // Either BdUtils flag forces status 2; otherwise the status is 1 when push is open and 2
        // when it is not.
        if (BdUtils.isVivoChannel() || BdUtils.isOppoChannel()) {
            mUrlParams["pushOpenStatus"] = "2"
        } else {
            if (PushStatusUtils.isPushOpen(AppGlobals.getApplication())) {
                mUrlParams["pushOpenStatus"] = "1"
            } else {
                mUrlParams["pushOpenStatus"] = "2"
            }
        }
    }

    fun routeToHome(): RebateUserPopupGetRequest {
        // Replaces the route set in init.
        mEntityParams["router"] = "bfl/mart/home"
        return this
    }

    fun withType(type: String): RebateUserPopupGetRequest {
        // An empty type is skipped, which leaves any earlier value in place.
        if (!TextUtils.isEmpty(type)) {
            mUrlParams["type"] = type
        }
        return this
    }
}
