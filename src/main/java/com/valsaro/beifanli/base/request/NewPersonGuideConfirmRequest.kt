/*
 * A POST request to rebate.user.popup.confirm that puts the router into the body and the push
 * status into the query when it is built. An optional type can be added through the chainable
 * setType.
 */
package com.valsaro.beifanli.base.request

import android.app.Application
import android.text.TextUtils
import com.valsaro.minebex.AppGlobals
import com.valsaro.minebex.net.BaseApiRequest
import com.valsaro.minebex.netlibrary.NetRequest
import com.valsaro.beifanli.base.dialogcenter.NewPersonGuideConfirmRequestModel
import com.valsaro.beifanli.base.utils.BdUtils
import com.valsaro.beifanli.base.utils.PushStatusUtils

/**
 *   description: request of new person guide confirm
 */
class NewPersonGuideConfirmRequest : BaseApiRequest<NewPersonGuideConfirmRequestModel>() {
    init {
        setApiMethod("rebate.user.popup.confirm")
        setRequestType(NetRequest.RequestType.POST)
        mEntityParams["router"] = router
        // pushOpenStatus is "2" whenever either BdUtils check holds, and notification state is not
        // checked in that case.
        if (BdUtils.isVivoChannel() || BdUtils.isOppoChannel()) {
            mUrlParams["pushOpenStatus"] = "2"
        } else {
            // Otherwise it is "1" only when notifications are enabled for the application.
            mUrlParams["pushOpenStatus"] =
                if (PushStatusUtils.isNotificationEnabled(AppGlobals.getApplication())) "1" else "2"
        }
    }

    fun setType(type: String): NewPersonGuideConfirmRequest {
        // An empty type leaves the type key out of the query.
        if (!TextUtils.isEmpty(type)) {
            mUrlParams["type"] = type
        }
        return this
    }
}
