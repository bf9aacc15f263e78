/*
 * Response envelope: nullable success flag, message and RebateJumpUrlGetData payload.
 */
package com.valsaro.beifanli.compat.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class RebateJumpUrlGetModel(
        val success: Boolean?,
        val message: String?,
        val data: RebateJumpUrlGetData?
) : MineBexBaseModel()
