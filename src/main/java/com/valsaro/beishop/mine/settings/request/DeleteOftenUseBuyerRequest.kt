/*
 * Issues a POST to the real-name delete method, and setId must put the entry's id into the entity
 * parameters first; the reply is parsed as CommonData.
 */
package com.valsaro.beishop.mine.settings.request

import com.valsaro.minebex.model2.CommonData
import com.valsaro.minebex.net.BaseApiRequest
import com.valsaro.minebex.netlibrary.NetRequest

/**
 * Description :删除常用买手
 */
class DeleteOftenUseBuyerRequest : BaseApiRequest<CommonData>(){
    init {
        setApiMethod("minebex.module.member.real.name.delete")
        setRequestType(NetRequest.RequestType.POST)
    }

    fun setId(id:String?){
        this.mEntityParams.put("id", id)
    }
}
