/*
 * Response wrapper holding a success flag and the popup data, both nullable.
 */
package com.valsaro.beifanli.base.dialogcenter

import com.valsaro.minebex.model2.MineBexBaseModel

data class RebateUserPopupModel(
        val success: Boolean?,
        val data: RebateUserPopupData?
): MineBexBaseModel()
