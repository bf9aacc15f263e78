/*
 * Builds a request for the "rebate.member.inviter.recom" API method with no parameters, parsed
 * into InviterInfo.
 */
package com.valsaro.beifanli.mine.account.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.beifanli.mine.account.model.InviterInfo;

/**
 * 获取邀请人信息
 **/
public class InviterGetRequest extends BaseApiRequest<InviterInfo> {
    public InviterGetRequest() {
        setApiMethod("rebate.member.inviter.recom");
    }

}
