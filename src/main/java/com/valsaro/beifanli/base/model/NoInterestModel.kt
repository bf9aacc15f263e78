/*
 * Response wrapper like HighLightModel, except data is a DataModel of title and options.
 */
package com.valsaro.beifanli.base.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class NoInterestModel(var success: Boolean, var message: String, var code: Int, var data: DataModel) :
    MineBexBaseModel()
