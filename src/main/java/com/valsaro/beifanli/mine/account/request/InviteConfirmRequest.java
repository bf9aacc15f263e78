/*
 * Builds a POST request to "beifanli.invite.code.fill" that submits an invite code. Each setter
 * puts its value into the body params and returns this, so calls can be chained before sending.
 */
package com.valsaro.beifanli.mine.account.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.mine.account.model.InviteConfirm;

/**
 *提交邀请码
 **/
public class InviteConfirmRequest extends BaseApiRequest<InviteConfirm> {

    public InviteConfirmRequest() {
        setApiMethod("beifanli.invite.code.fill");
        setRequestType(NetRequest.RequestType.POST);
    }

    public InviteConfirmRequest setOfferCode(String offerCode) {
        mEntityParams.put("offerCode", offerCode);
        return this;
    }

    /**
     * The flag is put into the body as a boolean, while offerCode goes in as a string.
     */
    public InviteConfirmRequest setSkip(boolean isSkip) {
        mEntityParams.put("skip", isSkip);
        return this;
    }
}
