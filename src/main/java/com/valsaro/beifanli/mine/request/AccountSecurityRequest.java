/*
 * The constructor only selects the account security API method, and the reply is parsed into
 * AccountSecurityModel.
 */
package com.valsaro.beifanli.mine.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.beifanli.mine.model.AccountSecurityModel;

/**
 * 获取账号安全信息的接口 name
 */

public class AccountSecurityRequest extends BaseApiRequest<AccountSecurityModel> {

    public AccountSecurityRequest(){
        setApiMethod("beifanli.get.account.security");
    }
}
