/*
 * Wraps one mutable noExit string, with data-class equality, copy and toString.
 */
package com.valsaro.beifanli.base.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class AliBcExtParams(var noExit: String) : MineBexBaseModel()
