/*
 * Response of the home roll-notice request: the notices to scroll through (key and title each), the
 * text of the button beside them, the pause at each notice in milliseconds and the target that the
 * button opens.
 */
package com.valsaro.beifanli.home.model

import com.valsaro.minebex.model2.MineBexBaseModel

class HomeRollNoticeGetBean : MineBexBaseModel() {

    var code: Int? = null
    var message: String? = null
    var success: Boolean = false
    var data: Data? = null

    class Data {
        var notices: List<Notices>? = null
        var buttonText: String? = null
        var timeInterval: Long = 0
        var target: String? = null
    }

    class Notices {
        var key: String? = null
        var title: String? = null
    }
}
