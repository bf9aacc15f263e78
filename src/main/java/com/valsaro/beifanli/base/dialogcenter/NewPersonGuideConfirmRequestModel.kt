/*
 * Result of a new-user guide confirm request, where both fields may be null.
 */
package com.valsaro.beifanli.base.dialogcenter

import com.valsaro.minebex.model2.MineBexBaseModel

data class NewPersonGuideConfirmRequestModel(
        val success: Boolean?,
        val data: Boolean?
) : MineBexBaseModel()
