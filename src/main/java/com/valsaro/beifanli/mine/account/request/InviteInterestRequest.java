/*
 * Builds a POST request to "beifanli.dtk.interest.target.get", with the reply parsed into
 * InviteInterestConfirm. Its chained setters put offerCode and the boolean skip into the body
 * params, in the same way as InviteConfirmRequest.
 */
package com.valsaro.beifanli.mine.account.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.beifanli.mine.account.model.InviteInterestConfirm;

/**
 * 获取邀请权益目标
 **/
public class InviteInterestRequest extends BaseApiRequest<InviteInterestConfirm> {

    public InviteInterestRequest() {
        setApiMethod("beifanli.dtk.interest.target.get");
        setRequestType(NetRequest.RequestType.POST);
    }

    public InviteInterestRequest setOfferCode(String offerCode) {
        mEntityParams.put("offerCode", offerCode);
        return this;

    }

    public InviteInterestRequest setSkip(boolean isSkip) {
        mEntityParams.put("skip", isSkip);
        return this;
    }
}
