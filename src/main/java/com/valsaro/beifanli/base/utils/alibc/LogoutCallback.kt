/*
 * A logout callback that only logs the outcome under the AliBcSDKUtils tag, and it ignores the
 * user, the code and the message.
 */
package com.valsaro.beifanli.base.utils.alibc

import android.util.Log
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback

class LogoutCallback : AlibcLoginCallback {
    override fun onSuccess(userId: String, userNick: String) {
        Log.i("AliBcSDKUtils", "logout onSuccess")
    }

    override fun onFailure(code: Int, msg: String) {
        Log.i("AliBcSDKUtils", "logout onFailure")
    }
}
