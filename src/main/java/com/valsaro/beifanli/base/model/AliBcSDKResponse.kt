/*
 * Wraps an AliBcSDKModel payload in data beside the success, message and code status fields.
 */
package com.valsaro.beifanli.base.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class AliBcSDKResponse(var success: Boolean,
                            var message: String,
                            var code: Int,
                            var data: AliBcSDKModel) : MineBexBaseModel() {
    /**
     * Prints the whole nested model tree through each member's toString.
     */
    override fun toString(): String {
        return "AliBcSDKResponse(success=$success, message='$message', code=$code, data=$data)"
    }
}
