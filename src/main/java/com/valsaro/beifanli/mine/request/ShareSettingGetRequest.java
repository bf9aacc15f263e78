/*
 * Reads the share switch state by POSTing to the benefit switch method; the reply is parsed into
 * ShareSettingModel.
 */
package com.valsaro.beifanli.mine.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.mine.model.ShareSettingModel;

/**
 * 获取分享设置状态的接口
 *
 * @see ShareSettingModel
 */

public class ShareSettingGetRequest extends BaseApiRequest<ShareSettingModel> {

    public ShareSettingGetRequest(){
        setApiMethod("beifanli.user.benefit.switch");
        // POST is set explicitly here, unlike the plain get requests that only set a method.
        setRequestType(NetRequest.RequestType.POST);
    }
}
