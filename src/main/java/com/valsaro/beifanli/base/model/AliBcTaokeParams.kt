/*
 * Holds the affiliate (taoke) fields for an Alibaba Baichuan launch as mutable, non-null
 * properties that must all be supplied at construction.
 */
package com.valsaro.beifanli.base.model

import com.valsaro.minebex.model2.MineBexBaseModel

data class AliBcTaokeParams(
    var pid: String,
    var unionId: String,
    var subPid: String,
    var materialSourceUrl: String,
    var relationId: String,
    var extParams: AliBcExtParams
) : MineBexBaseModel() {

    /**
     * Lists every field and nests extParams through its own toString.
     */
    override fun toString(): String {
        return "AliBcTaokeParams(pid='$pid', unionId='$unionId', subPid='$subPid', materialSourceUrl='$materialSourceUrl', relationId='$relationId', extParams=$extParams)"
    }
}
