/*
 * Builds a GET call to the roll notice get API. It adds no extra parameters and is typed to
 * HomeRollNoticeGetBean.
 */
package com.valsaro.beifanli.home.request

import com.valsaro.minebex.net.BaseApiRequest
import com.valsaro.minebex.netlibrary.NetRequest
import com.valsaro.beifanli.home.model.HomeRollNoticeGetBean

class HomeRollNoticeGetRequest : BaseApiRequest<HomeRollNoticeGetBean>() {

    init {
        setRequestType(NetRequest.RequestType.GET)
        setApiMethod("rebate.home.roll.notice.get")
    }
}
