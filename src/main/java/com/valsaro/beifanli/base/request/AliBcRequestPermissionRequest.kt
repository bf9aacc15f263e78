/*
 * A GET request with no API method set. AliBcSDKUtils.getAuthUrl creates one only to read the
 * query part of its base url.
 */
package com.valsaro.beifanli.base.request

import com.valsaro.minebex.net.BaseApiRequest
import com.valsaro.minebex.netlibrary.NetRequest
import com.valsaro.beifanli.base.model.AliBcSDKModel

class AliBcRequestPermissionRequest : BaseApiRequest<AliBcSDKModel>() {
    init {
        setRequestType(NetRequest.RequestType.GET)
    }
}
