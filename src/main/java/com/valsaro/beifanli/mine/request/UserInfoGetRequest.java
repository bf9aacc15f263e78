/*
 * Fetches the member's profile through the memberinfo method, and the reply is parsed into
 * UserInfo.
 */
package com.valsaro.beifanli.mine.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.beifanli.mine.model.UserInfo;

/**
 * 用户头像昵称的获取接口
 */

public class UserInfoGetRequest extends BaseApiRequest<UserInfo> {

    public UserInfoGetRequest(){
        setApiMethod("beifanli.get.memberinfo");
    }
}
