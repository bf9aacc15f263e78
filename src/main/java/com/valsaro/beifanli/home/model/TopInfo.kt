/*
 * Holds the ranking header: image, title, text with its color, and target_icon, the only mutable
 * field.
 */
package com.valsaro.beifanli.home.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class TopInfo(
        val img:String,
        val title:String,
        val text:String,
        val text_color:String,
        var target_icon:String):MineBexBaseModel()
