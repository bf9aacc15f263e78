/*
 * Describes one option: subtitle, image string, and an event name with its value.
 */
package com.valsaro.beifanli.base.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class OptionsModel(
    val subtitle: String,
    val img: String,
    val event: String,
    val eventValue: String
) : MineBexBaseModel()
