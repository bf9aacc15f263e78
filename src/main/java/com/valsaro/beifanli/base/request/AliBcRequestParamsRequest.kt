/*
 * Builds a POST request to the beifanli.tbk.baichuan.client.info API. Its two setters put the item
 * id and the live id into the body, and the response is parsed as an AliBcSDKResponse.
 */
package com.valsaro.beifanli.base.request

import com.valsaro.minebex.net.BaseApiRequest
import com.valsaro.minebex.netlibrary.NetRequest
import com.valsaro.beifanli.base.model.AliBcSDKResponse

class AliBcRequestParamsRequest : BaseApiRequest<AliBcSDKResponse>() {
    init {
        setRequestType(NetRequest.RequestType.POST)
        setApiMethod("beifanli.tbk.baichuan.client.info")
    }

    fun setItemId(itemId: String) {
        mEntityParams["itemId"] = itemId
    }

    fun setLiveId(liveId: String) {
        mEntityParams["liveId"] = liveId
    }
}
