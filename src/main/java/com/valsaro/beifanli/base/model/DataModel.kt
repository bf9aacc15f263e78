/*
 * Holds a title together with its array of OptionsModel choices.
 */
package com.valsaro.beifanli.base.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class DataModel(
    val title: String,
    val options: Array<OptionsModel>
) : MineBexBaseModel()
