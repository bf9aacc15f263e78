/*
 * Receives the SDK broadcasts that ELoginHelper.initSdk registers it for and writes their results
 * into ELoginHelper's shared fields. After a successful init it starts an early pre-login and sets
 * ELoginHelper.preLoginValid on success. A received gyUid becomes ELoginHelper.phoneNumber, and
 * errors are only logged.
 */
package com.valsaro.beifanli.base.geyan

import android.content.Context
import android.util.Log
import com.g.gysdk.GYManager
import com.g.gysdk.GYResponse
import com.g.gysdk.GyCallBack
import com.g.gysdk.GyMessageReceiver

class GYReceiver : GyMessageReceiver() {
    private val TAG = "GYReceiver"
    override fun onInit(context: Context, result: Boolean) {
        Log.d(TAG, "onInit:$result")
        if (result) {
            Log.d(TAG, "onReceiverInitSuccess")
            // Runs with 3000 as its first argument, against 5000 when login has to pre-login
            // itself; a failure leaves preLoginValid unchanged.
            GYManager.getInstance().ePreLogin(3000, object : GyCallBack {
                override fun onSuccess(gyResponse: GYResponse) {
                    Log.d(TAG, "提前预登录成功:$gyResponse")
                    ELoginHelper.preLoginValid = true
                }
                override fun onFailed(gyResponse: GYResponse) {
                    Log.d(TAG, "提前预登录失败:$gyResponse")
                }
            })
        }
    }

    override fun onGyUidReceived(context: Context, gyUid: String) {
        Log.d(TAG, "gyUid:$gyUid")
        ELoginHelper.phoneNumber = gyUid
    }

    override fun onError(context: Context, gyResponse: GYResponse) {
        Log.e(TAG, "response:$gyResponse")
    }
}
