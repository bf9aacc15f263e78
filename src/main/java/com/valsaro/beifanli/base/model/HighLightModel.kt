/*
 * Response wrapper whose data payload is one boolean, alongside success, message and code.
 */
package com.valsaro.beifanli.base.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class HighLightModel(var success: Boolean, var message: String, var code: Int, var data: Boolean) :
    MineBexBaseModel()
