/*
 * Sets the share switch with a POST whose only body parameter is "on", put by setOn; the reply
 * parses as generic CommonData.
 */
package com.valsaro.beifanli.mine.request;

import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

/**
 * 更新分享设置状态
 */

public class ShareSettingUpdateRequest extends BaseApiRequest<CommonData> {

    public ShareSettingUpdateRequest() {
        setApiMethod("beifanli.user.benefit.switch.set");
        setRequestType(NetRequest.RequestType.POST);
    }

    /**
     * isOpen goes into the body as given, and nothing here limits it to particular values.
     */
    public void setOn(int isOpen) {
        mEntityParams.put("on", isOpen);
    }
}
