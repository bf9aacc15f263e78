package com.valsaro.beifanli.home.model

import com.valsaro.minebex.model2.MineBexBaseModel

//图文广告位
data class PictureAd(val width: Int, val height: Int, val img: String, val target: String) : MineBexBaseModel()
