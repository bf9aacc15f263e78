/*
 * Builds a request for "beifanli.offercode.info.get" that looks up an offer code and parses the
 * reply into InviteConfirmInfo.
 */
package com.valsaro.beifanli.mine.account.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.beifanli.mine.account.model.InviteConfirmInfo;

public class InviterInfoGetRequest extends BaseApiRequest<InviteConfirmInfo> {

    public InviterInfoGetRequest() {
        setApiMethod("beifanli.offercode.info.get");
    }

    public InviterInfoGetRequest setOfferCode(String offerCode) {
        // Unlike the POST requests beside it, the offer code goes into the URL params, not the
        // body.
        mUrlParams.put("offerCode", offerCode);
        return this;
    }

}
