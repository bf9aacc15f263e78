/*
 * The trade-page callback passed to every AlibcTrade.openByCode call. It only logs the result code
 * on success, or the code and message on failure.
 */
package com.valsaro.beifanli.base.utils.alibc

import android.util.Log
import com.alibaba.alibcprotocol.callback.AlibcTradeCallback

class TradeCallback : AlibcTradeCallback {
    override fun onSuccess(code: Int, data: Any?) {
        Log.i("AliBcSDKUtils", code.toString())
    }

    override fun onFailure(code: Int, msg: String) {
        Log.i("AliBcSDKUtils", "code = $code, msg = $msg")
    }
}
