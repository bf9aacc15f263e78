/*
 * Builds a GET call to the roll notice confirm API. The given keys are sent together as one
 * comma-joined url parameter.
 */
package com.valsaro.beifanli.home.request

import com.valsaro.minebex.net.BaseApiRequest
import com.valsaro.minebex.netlibrary.NetRequest
import com.valsaro.beifanli.home.model.HomeNotifyConfirmBean

class HomeRollNoticeConfirmRequest : BaseApiRequest<HomeNotifyConfirmBean>() {

    init {
        setRequestType(NetRequest.RequestType.GET)
        setApiMethod("rebate.home.roll.notice.confirm")
    }

    // Joins the keys with commas into the "keys" url parameter
    fun setKeys(keys: List<String>) {
        val stringBuilder = StringBuilder()
        // A comma goes only between keys, so ["a","b","c"] gives "a,b,c" and a single key gets no
        // comma.
        for ((index, key) in keys.withIndex()) {
            if (index == keys.size - 1) {
                stringBuilder.append(key)
            } else {
                stringBuilder.append(key)
                stringBuilder.append(",")
            }
        }

        // An empty list still sets "keys", to an empty string.
        mUrlParams["keys"] = stringBuilder.toString()
    }
}
