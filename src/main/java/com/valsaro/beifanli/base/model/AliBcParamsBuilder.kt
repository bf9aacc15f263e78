/*
 * Turns an AliBcSDKModel into the Alibaba Baichuan SDK's show, taoke and item-detail parameter
 * objects. Each builder creates the SDK object first and fills it inside a try block. If reading
 * the model throws, the exception is printed and a partly filled or default object is returned
 * instead of propagating. The builders share no state and may be called in any order. JvmName lets
 * Java call them as static methods of AliBcParamsBuilder.
 */
@file:JvmName("AliBcParamsBuilder")

package com.valsaro.beifanli.base.model

import com.alibaba.alibcprotocol.param.AlibcBizParams
import com.alibaba.alibcprotocol.param.AlibcDegradeType
import com.alibaba.alibcprotocol.param.AlibcShowParams
import com.alibaba.alibcprotocol.param.AlibcTaokeParams
import com.alibaba.alibcprotocol.param.OpenType

/*
 * 阿里百川参数构建器
 */

/**
 * 创建AlibcShowParams
 */
fun buildShowParams(aliBcSDKModel: AliBcSDKModel): AlibcShowParams {
    return AlibcShowParams().apply {
        try {
            // Fixed return scheme for every launch, independent of the model.
            backUrl = "alisdk://"
            degradeUrl = aliBcSDKModel.showParams.degradeUrl
            clientType = aliBcSDKModel.showParams.linkKey//阿里百川linkKey
            openType = OpenType.Auto
            // failMode 0, 1 and 2 select download, H5 and no degrade. Any other value leaves
            // degradeType at the SDK default.
            when (aliBcSDKModel.showParams.failMode) {
                0 -> degradeType = AlibcDegradeType.Download//直接下载
                1 -> degradeType = AlibcDegradeType.H5
                2 -> degradeType = AlibcDegradeType.NONE
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}

/**
 * 创建阿里百川淘客参数
 */
fun buildTaokeParams(aliBcSDKModel: AliBcSDKModel): AlibcTaokeParams {
    // Fallback that is returned unchanged if building from the model below throws.
    var aliBcTaokeParams = AlibcTaokeParams("")
    try {
        aliBcTaokeParams = AlibcTaokeParams(
            aliBcSDKModel.taokeParams.pid,
            aliBcSDKModel.taokeParams.subPid,
            aliBcSDKModel.taokeParams.unionId
        ).apply {
            // These two fields are set after construction, so they are only applied if the
            // constructor call succeeded.
            materialSourceUrl = aliBcSDKModel.taokeParams.materialSourceUrl
            relationId = aliBcSDKModel.taokeParams.relationId
        }
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
    }
    return aliBcTaokeParams
}

/**
 * 创建商品详情参数
 */
fun buildBizParams(aliBcSDKModel: AliBcSDKModel): AlibcBizParams {
    return AlibcBizParams().apply {
        try {
            id = aliBcSDKModel.bizParams.itemId//设置宝贝id
            shopId = aliBcSDKModel.bizParams.shopId//设置店铺id
            // Values are nullable, so an absent ext field becomes a key mapped to null rather than
            // a missing key. Once the block completes, all nine keys are present.
            val map: HashMap<String, String?> = HashMap()
            map["pageType"] = aliBcSDKModel.bizParams.bizExtMap.pageType
            map["dlRate"] = aliBcSDKModel.bizParams.bizExtMap.dlRate
            map["isvUserId"] = aliBcSDKModel.bizParams.bizExtMap.isvUserId
            map["maxDlRate"] = aliBcSDKModel.bizParams.bizExtMap.maxDlRate
            map["vegasCode"] = aliBcSDKModel.bizParams.bizExtMap.vegasCode
            map["couponActivityId"] = aliBcSDKModel.bizParams.bizExtMap.couponActivityId
            map["flRate"] = aliBcSDKModel.bizParams.bizExtMap.flRate
            map["userRate"] = aliBcSDKModel.bizParams.bizExtMap.userRate
            map["id"] = aliBcSDKModel.bizParams.bizExtMap.id
            // extParams is replaced only after every key is written, so a throw partway through
            // leaves it untouched.
            extParams = map
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}

/**
 * 创建空的扩展映射
 */
fun createEmptyExtMap(aliBcSDKModel: AliBcSDKModel): HashMap<String, String> {
    // Each call returns a new mutable map, so callers can fill it without affecting one another.
    val map: HashMap<String, String> = HashMap()
    return map
}
