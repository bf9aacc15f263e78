/*
 * Intercepts urls from the Alibc navigate center after AliBcSDKUtils' constructor registers it. It
 * opens each url through the app Router, logs a click event and always returns true.
 */
package com.valsaro.beifanli.base.utils.alibc

import android.content.Context
import com.alibaba.alibctriver.AlibcNavigateCenter
import com.valsaro.minebex.analyse.PageTracker
import com.valsaro.beifanli.base.utils.Router

class AliBcUrlNavigator : AlibcNavigateCenter.IUrlNavigate {
    override fun openUrl(context: Context?, uri: String?): Boolean {
        Router.open(context, uri)
        val map: MutableMap<String, Any> = java.util.HashMap()
        map["e_name"] = "淘宝返回贝省按钮_点击"
        PageTracker.getInstance().sendGlobalEvent("event_click", map)
        return true
    }
}
