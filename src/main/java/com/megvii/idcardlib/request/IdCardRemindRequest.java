/*
 * Builds a POST request to the remind API method, whose reply parses into CommonData; call
 * setRemindType before sending.
 */
package com.megvii.idcardlib.request;

import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;

public class IdCardRemindRequest extends BaseApiRequest<CommonData> {

    public IdCardRemindRequest() {
        setApiMethod("minebex.finance.beidai.ocr.remind.recall");
        setRequestType(NetRequest.RequestType.POST);
    }

    /**
     * 设置提醒类型
     *
     * @param isLateNight true为明天上午10点提醒，否则为今天晚上8点半。
     */
    public void setRemindType(boolean isLateNight) {
        // True sends type 1 and false sends type 2; the dialog passes true from 20:00 onward.
        mEntityParams.put("type", isLateNight ? 1 : 2);
    }
}
