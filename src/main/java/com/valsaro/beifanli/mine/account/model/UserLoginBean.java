/*
 * Wraps a login's Data so saveLoginState can pass it to EventBus.getDefault().e.
 */
package com.valsaro.beifanli.mine.account.model;

import com.valsaro.minebex.model2.MineBexBaseModel;

/**
 * 登录成功数据
 */

public class UserLoginBean extends MineBexBaseModel {

    public UserLoginBean(UserLoginResponse.Data data) {
        this.data = data;
    }

    public UserLoginResponse.Data data;

}
