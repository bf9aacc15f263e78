/*
 * Callbacks LoginManager uses to report a sent code, each countdown tick and its end, phone and
 * WeChat login results, and changes to the loading indicator.
 */
package com.valsaro.beifanli.mine.account.manager;

import com.valsaro.minebex.model2.CommonData;
import com.valsaro.beifanli.mine.account.model.UserLoginResponse;

public interface ILoginCallBack {

    void onCodeSent(CommonData commonData);

    void onCountDownFinish();

    void onCountDownTick(long millis);

    void onLoginSuccess(UserLoginResponse userLoginResponse);

    void onWechatLoginSuccess(UserLoginResponse userLoginResponse);

    void showLoading(String msg);

    void hideLoading();
}
