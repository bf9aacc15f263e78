/*
 * Adapts an Alibc login callback to AliBcAuthCallback. On success it forwards only the user id; on
 * failure it forwards the message and reports both the code and the message to Bugly.
 */
package com.valsaro.beifanli.base.utils.alibc

import com.alibaba.alibcprotocol.callback.AlibcLoginCallback
import com.tencent.bugly.crashreport.CrashReport

class AuthLoginCallback(private val callback: AliBcAuthCallback) : AlibcLoginCallback {
    override fun onSuccess(userId: String, userNick: String) {
        callback.onLoginSuccess(userId)
    }

    override fun onFailure(code: Int, msg: String) {
        val error = "init onFailure:code $code" + "message $msg"
        callback.onAuthFailed(msg)
        CrashReport.postCatchedException(Throwable(error))
    }
}
