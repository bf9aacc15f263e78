/*
 * Receives SDK init outcomes. AliBcSDKUtils.InitCallbackImpl implements it and turns failures into
 * auth failures.
 */
package com.valsaro.beifanli.base.utils.alibc

interface AliBcInitCallback {
    fun onInitSuccess()
    fun onInitFailure(message: String)

    fun onInitError()
}
