/*
 * Immutable corner-mark image with its width, height and url, as used by HomeDataokeProductBean.
 */
package com.valsaro.beifanli.home.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class Label(
    val width: Int,
    val height: Int,
    val url: String
) : MineBexBaseModel()
