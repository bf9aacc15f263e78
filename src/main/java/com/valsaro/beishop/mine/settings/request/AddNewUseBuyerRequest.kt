/*
 * Sends a POST to the real-name verify method carrying a name and an encrypted ID card number,
 * both of which the caller sets before the request runs.
 */
package com.valsaro.beishop.mine.settings.request

import com.valsaro.minebex.model2.CommonData
import com.valsaro.minebex.net.BaseApiRequest
import com.valsaro.minebex.netlibrary.NetRequest
import com.valsaro.minebex.utils.SecurityUtils

/**
 * Description :新增常用买手
 */
class AddNewUseBuyerRequest : BaseApiRequest<CommonData>(){
    init {
        setApiMethod("minebex.module.member.real.name.verify")
        setRequestType(NetRequest.RequestType.POST)
    }

    fun setName(name:String?){
        // If mEntityParams is null, the name is not added.
        this.mEntityParams?.put("name", name)
    }
    fun setIdCard(idCard:String){
        this.mEntityParams?.put("id_card", SecurityUtils.encrypt(idCard))
    }
}
