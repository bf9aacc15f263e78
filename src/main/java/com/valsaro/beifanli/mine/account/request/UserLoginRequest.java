/*
 * Builds the POST login request for "minebex.bbinput.fanli.login". Each with* method picks one
 * login mode by setting a numeric loginType and the credentials for that mode, then returns this
 * for chaining. Paired credentials are joined with three spaces and passed through
 * SecurityUtils.encrypt into encryptToken. The third-party modes also send thirdToken as it is,
 * unencrypted.
 */
package com.valsaro.beifanli.mine.account.request;

import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.beifanli.mine.account.model.UserLoginResponse;

/**
 * 用户登录请求
 */
public class UserLoginRequest extends BaseApiRequest<UserLoginResponse> {

    public UserLoginRequest() {
        setApiMethod("minebex.bbinput.fanli.login");
        setRequestType(NetRequest.RequestType.POST);
    }

    /**
     * 设置登录类型：手机短信登录
     */
    public UserLoginRequest withSmsLogin(String tel, String sms) {
        // loginType codes used here: 1 phone, 2 third-party token only, 3 phone plus third-party,
        // 4 SMS, 5 one-click, 6 one-click plus third-party.
        mEntityParams.put("loginType", 4);

        try {
            // For tel "138" and sms "1234" the encrypted plaintext is "138   1234". If encryption
            // throws, the stack trace is printed and the request carries no encryptToken.
            mEntityParams.put("encryptToken", SecurityUtils.encrypt(tel + "   " + sms));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }


    /**
     * 设置登录类型：手机登录
     */
    public UserLoginRequest withPhoneLogin(String tel, String sms) {

        mEntityParams.put("loginType", 1);

        try {
            mEntityParams.put("encryptToken", SecurityUtils.encrypt(tel + "   " + sms));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }


    /**
     * 设置登陆类型：手机-第三方绑定
     */
    public UserLoginRequest withThirdPartyPhoneLogin(String tel, String sms, String thirdToken) {

        mEntityParams.put("loginType", 3);
        // thirdToken is sent unencrypted next to the encrypted phone and code pair.
        mEntityParams.put("thirdToken", thirdToken);
        try {
            mEntityParams.put("encryptToken", SecurityUtils.encrypt(tel + "   " + sms));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 设置登陆类型：一键登陆
     *
     * @param gyToken 一键登录token
     * @param gyUid   一键登录uid
     */
    public UserLoginRequest withGyLogin(String gyToken, String gyUid) {
        mEntityParams.put("loginType", 5);
        try {
            // Uses the same three-space join as the phone modes, with the token first and the uid
            // second.
            mEntityParams.put("encryptToken", SecurityUtils.encrypt(gyToken + "   " + gyUid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 设置登陆类型：一键登录-第三方绑定
     *
     * @param gyToken 一键登录token
     * @param gyUid   一键登录uid
     */
    public UserLoginRequest withGyThirdLogin(String gyToken, String gyUid, String thirdToken) {
        mEntityParams.put("loginType", 6);
        mEntityParams.put("thirdToken", thirdToken);
        try {
            mEntityParams.put("encryptToken", SecurityUtils.encrypt(gyToken + "   " + gyUid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }


    /**
     * 设置登陆类型：仅第三方Token
     */
    public UserLoginRequest withThirdToken(String thirdToken) {
        // This is the only mode that sends no encryptToken, so nothing here can throw.
        mEntityParams.put("loginType", 2);
        mEntityParams.put("thirdToken", thirdToken);
        return this;
    }
}
