/*
 * Receives authorization outcomes: login success with the user id, already authorized, or failure
 * with a message.
 */
package com.valsaro.beifanli.base.utils.alibc

interface AliBcAuthCallback {
    fun onLoginSuccess(userId: String)

    fun onAuthorized()

    fun onAuthFailed(errMsg: String)
}
