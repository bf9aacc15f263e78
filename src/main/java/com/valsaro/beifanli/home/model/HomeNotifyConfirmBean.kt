/*
 * Mutable confirmation response holding a nullable code, plus data and success flags that default
 * to false.
 */
package com.valsaro.beifanli.home.model

import com.valsaro.minebex.model2.MineBexBaseModel

class HomeNotifyConfirmBean : MineBexBaseModel() {

    var code: Int? = null
    var data: Boolean = false
    var success: Boolean = false

}
