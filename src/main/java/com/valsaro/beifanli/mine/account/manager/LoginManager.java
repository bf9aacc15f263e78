/*
 * Drives the account login flows: it sends SMS codes, runs a 60-second resend countdown, and
 * dispatches phone, bind, Geyan and WeChat login requests through ApiDispatcher. Each request gets
 * its own listener, which stamps the login type onto the response and reports back through the
 * single ILoginCallBack given at construction. That callback also receives loading and countdown
 * events. A WeChat login starts only after setThirdPartyLogin(true) and a matching share event.
 * The static helpers validate phone and code input before a request, and after success they store
 * the session and either route to the invite-code page or save the account state.
 */
package com.valsaro.beifanli.mine.account.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.share.event.ShareEvent;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.account.MinebexUserInfo;
import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.model.net.request.SimpleListener;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.utils.HandlerExceptionUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.mine.MineRouter;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.account.model.UserLoginBean;
import com.valsaro.beifanli.mine.account.model.UserLoginResponse;
import com.valsaro.beifanli.mine.account.request.UserCodeSendRequest;
import com.valsaro.beifanli.mine.account.request.UserLoginRequest;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import de.greenrobot.event.EventBus;

public class LoginManager {
    public static final String WECHAT_LOGIN_LABEL = "微信授权登录";
    public static final String PHONE_LOGIN_LABEL = "手机号登录";
    private static final String LOG_TAG = "LoginManager";
    /**
     * Key sent with every code request; it is set here and read only by sendLoginCode.
     */
    private String codeSendMethod = "fanli.tel.login";
    /**
     * The phone-style login request in flight; login and loginByGeyan share it, so starting either
     * one ends the other's unfinished request.
     */
    private UserLoginRequest loginRequest;
    private UserCodeSendRequest codeSendRequest;
    /**
     * Kept apart from loginRequest, so starting a phone login leaves a pending WeChat login
     * running.
     */
    private UserLoginRequest wechatLoginRequest;
    private WechatLoginListener wechatLoginListener;
    private PhoneLoginListener loginListener;
    /**
     * Set by setThirdPartyLogin and cleared on the first event received, so each WeChat
     * authorization is processed at most once.
     */
    private boolean thirdPartyLogin = false;
    private ILoginCallBack callBack;
    /**
     * Only one countdown exists at a time; startCountDown cancels the old one before replacing it.
     */
    private SmsCountDownTimer countDownTimer;

    public LoginManager(ILoginCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Ends any unfinished earlier login, then builds a request whose parameters depend on
     * mLoginType. Bind sends mobile, code and token, while phone and beidian each send mobile and
     * code through a different builder. Any other type leaves the listener's loginType at 0. The
     * result arrives in PhoneLoginListener.
     */
    public void login(String mMobile, String code, String token, int mLoginType) {
        // cancel login
        if (loginRequest != null && !loginRequest.isFinished) {
            loginRequest.finish();
        }

        // A fresh listener per call keeps the stamped loginType tied to this request.
        loginListener = new PhoneLoginListener();
        loginRequest = new UserLoginRequest();
        if (mLoginType == UserLoginResponse.LOGIN_TYPE_BIND) {
            loginListener.loginType = UserLoginResponse.LOGIN_TYPE_BIND;
            loginRequest.withThirdPartyPhoneLogin(mMobile, code, token);
        } else if (mLoginType == UserLoginResponse.LOGIN_TYPE_PHONE) {//手机登录
            loginListener.loginType = UserLoginResponse.LOGIN_TYPE_PHONE;
            loginRequest.withPhoneLogin(mMobile, code);
        } else if (mLoginType == UserLoginResponse.LOGIN_TYPE_BEIDIAN) {
            loginListener.loginType = UserLoginResponse.LOGIN_TYPE_BEIDIAN;
            loginRequest.withSmsLogin(mMobile, code);
        }

        loginRequest.setRequestListener(loginListener);
        ApiDispatcher.dispatch(loginRequest);
    }

    /**
     * Dispatches a code request for mobile keyed by codeSendMethod; codeSendListener forwards the
     * result to onCodeSent. It does not start the countdown; that needs a separate startCountDown
     * call.
     */
    public void sendLoginCode(String mobile) {
        // skip while a code request is still pending
        if (codeSendRequest != null && !codeSendRequest.isFinished) {
            return;
        }

        // send login code
        codeSendRequest = new UserCodeSendRequest();
        codeSendRequest.setKey(codeSendMethod).setTel(mobile);
        codeSendRequest.setRequestListener(codeSendListener);
        ApiDispatcher.dispatch(codeSendRequest);
    }

    /**
     * Must be set to true before the WeChat authorization begins, otherwise onEventReceived
     * ignores the returned event.
     */
    public void setThirdPartyLogin(boolean isThirdLoging) {
        thirdPartyLogin = isThirdLoging;
    }

    /**
     * Turns a share event into a WeChat login. Only events of type 2 that carry a bundle are read,
     * as a SendAuth.Resp. ERR_OK starts loginByWechat with the returned code. Unsupported and
     * user-cancelled results show a toast, and every non-OK result hides the loading indicator.
     * The flag is cleared before the type check, so a later event is ignored even when this one
     * was not type 2.
     */
    public void onEventReceived(ShareEvent authEvent) {
        if (!thirdPartyLogin) {
            return;
        }
        // 防重复处理
        thirdPartyLogin = false;

        if (authEvent.type == 2 && authEvent.bundle != null) {
            SendAuth.Resp resp = new SendAuth.Resp(authEvent.bundle);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                loginByWechat(resp.code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
                ToastUtils.showResId(R.string.mine_login_not_support);
                callBack.hideLoading();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.showResId(R.string.mine_cancel_weixin_login);
                callBack.hideLoading();
            } else {
                callBack.hideLoading();
            }
        }
    }

    /**
     * Ignores a new code while the previous WeChat request is unfinished. The auth code is kept on
     * the listener so handleWechatResult can copy it into the response token.
     */
    private void loginByWechat(String code) {
        if (wechatLoginRequest != null && !wechatLoginRequest.isFinished) {
            return;
        }

        wechatLoginListener = new WechatLoginListener();
        wechatLoginListener.authCode = code;
        wechatLoginRequest = new UserLoginRequest();
        wechatLoginRequest.withThirdToken(code).setRequestListener(wechatLoginListener);
        ApiDispatcher.dispatch(wechatLoginRequest);
        // Loading is shown after dispatch and hidden again in WechatLoginListener.onComplete.
        callBack.showLoading("正在加载...");
    }

    /**
     * Runs for 60 seconds in 1-second steps, so onCountDownTick receives the remaining
     * milliseconds about once a second, starting near 60000, before onCountDownFinish is called.
     * Calling it again restarts from 60 seconds.
     */
    public void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new SmsCountDownTimer(60 * 1000, 1 * 1000);
        countDownTimer.start();
    }

    /**
     * Ends the pending phone login and code requests and drops them, so the next login or
     * sendLoginCode builds new ones. It also stops the countdown but leaves the field set;
     * startCountDown cancels that timer again before replacing it.
     */
    public void cancelAll() {
        if (loginRequest != null) {
            if (!loginRequest.isFinish()) {
                loginRequest.finish();
            }
            loginRequest = null;
        }

        if (codeSendRequest != null) {
            if (!codeSendRequest.isFinish()) {
                codeSendRequest.finish();
            }
            codeSendRequest = null;
        }

        if (countDownTimer!=null){
            countDownTimer.cancel();
        }

    }

    /**
     * Does nothing unless activity, data and a non-empty session are all present. The session is
     * stored before branching, so it is kept even when the user is sent to the invite-code page.
     * If codeFilled is false, the session, uid and loginType go in a Bundle to the bfl/user/invite
     * route and no login state is saved here. Otherwise saveLoginState completes the login.
     */
    public static void processLoginSuccess(Activity activity, UserLoginResponse.Data data, int loginType) {
        if (activity == null || data == null || TextUtils.isEmpty(data.session)) {
            return;
        }

        PreferenceUtils.putSecureString(activity, "minebex_pref_session", data.session);
        Log.i(LOG_TAG, "processLoginSuccess");
        if (!data.codeFilled) {
            //如果没有填写过邀请码，则需跳转邀请码填写页面
            Bundle bundle = new Bundle();
            bundle.putString("session", data.session);
            bundle.putString("uid", data.uid);
            bundle.putInt("loginType", loginType);
            HBRouter.open(activity, BdUtils.routerUrl("bfl/user/invite"), bundle);
            return;
        } else {
            saveLoginState(activity, data.session, data.uid, loginType, data);
        }
    }

    /**
     * Stores the uid and a completion flag, then builds a MinebexUserInfo whose mUId is the uid
     * parsed with BdUtils.parseInt. It marks AccountManager as logged in and finally passes a
     * UserLoginBean wrapping data to EventBus.getDefault().e.
     */
    public static void saveLoginState(Activity activity, String session,
                                      String uid, int loginType, UserLoginResponse.Data data) {
        PreferenceUtils.putSecureString(activity, "CURRENT_USER_ID", uid);
        PreferenceUtils.putBoolean(activity, "login_success_completely", true);
        MinebexUserInfo userInfo = new MinebexUserInfo();
        userInfo.mUId = BdUtils.parseIntSafe(uid);
        AccountManager.saveUserInfo(userInfo);
        AccountManager.login(true);
        EventBus.getDefault().post(new UserLoginBean(data));
    }

    /**
     * Receives phone, bind, beidian and Geyan login results. The caller sets loginType before
     * dispatch, and it is copied onto the response.
     */
    class PhoneLoginListener implements ApiRequestListener<UserLoginResponse> {
        int loginType;

        @Override
        public void onSuccess(UserLoginResponse response) {
            handleLoginResult(response);
        }

        @Override
        public void onComplete() {
            // Loading is hidden only here, not in onSuccess or onError.
            callBack.hideLoading();
        }

        /**
         * A null response skips the stamping but is still passed to onLoginSuccess, so the
         * callback must accept null.
         */
        public void handleLoginResult(UserLoginResponse response) {
            if (response != null) {
                response.loginType = loginType;
            }
            callBack.onLoginSuccess(response);
        }

        @Override
        public void onError(Exception e) {
            // Errors go only to HandlerExceptionUtils, and onLoginSuccess is not called.
            HandlerExceptionUtils.handleException(e);
        }
    }
    /**
     * Receives the WeChat login result, marks it LOGIN_TYPE_WECHAT and saves the auth code as its
     * token.
     */
    class WechatLoginListener extends SimpleListener<UserLoginResponse> {
        String authCode;

        @Override
        public void onSuccess(UserLoginResponse response) {
            handleWechatResult(response);
        }

        @Override
        public void onComplete() {
            // The parent's completion handling runs before loading is hidden.
            super.onComplete();
            callBack.hideLoading();
        }

        /**
         * A null response skips the stamping but still reaches onWechatLoginSuccess.
         */
        public void handleWechatResult(UserLoginResponse userLoginResponse) {
            if (userLoginResponse != null) {
                userLoginResponse.loginType = UserLoginResponse.LOGIN_TYPE_WECHAT;
                userLoginResponse.token = authCode;
            }
            callBack.onWechatLoginSuccess(userLoginResponse);
        }

        @Override
        public void onError(Exception e) {
            HandlerExceptionUtils.handleException(e);
        }
    }

    /**
     * Shared by every code request. It reads callBack only when a result arrives, after the
     * constructor has set it.
     */
    private ApiRequestListener<CommonData> codeSendListener = new ApiRequestListener<CommonData>() {
        @Override
        public void onSuccess(CommonData commonData) {
            sendCodeSuccess(commonData);
        }

        @Override
        public void onComplete() {
            callBack.hideLoading();
        }

        public void sendCodeSuccess(CommonData commonData) {
            callBack.onCodeSent(commonData);
        }

        @Override
        public void onError(Exception e) {
            HandlerExceptionUtils.handleException(e);
        }
    };

    /**
     * Forwards the countdown's ticks and its finish to the callback.
     */
    class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long interval) {
            super(millisInFuture, interval);
        }

        @Override
        public void onFinish() {
            callBack.onCountDownFinish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            callBack.onCountDownTick(millisUntilFinished);
        }
    }

    /**
     * A non-empty newToken selects the bind variant, LOGIN_TYPE_GEYAN_BIND, which sends cuCode,
     * mobile and the token. Otherwise LOGIN_TYPE_GEYAN_PHONE sends cuCode and mobile. Like login,
     * it first ends an unfinished loginRequest and reports through PhoneLoginListener.
     */
    public void loginByGeyan(String cuCode, String mobile, String newToken) {
        if (loginRequest != null && !loginRequest.isFinished) {
            loginRequest.finish();
        }
        loginRequest = new UserLoginRequest();

        loginListener = new PhoneLoginListener();
        if (!TextUtils.isEmpty(newToken)) {
            loginListener.loginType = UserLoginResponse.LOGIN_TYPE_GEYAN_BIND;
            loginRequest.withGyThirdLogin(cuCode, mobile, newToken);
        } else {
            loginListener.loginType = UserLoginResponse.LOGIN_TYPE_GEYAN_PHONE;
            loginRequest.withGyLogin(cuCode, mobile);
        }
        loginRequest.setRequestListener(loginListener);
        ApiDispatcher.dispatch(loginRequest);
    }

    /**
     * Returns true only for a non-empty number that BdUtils.isPhoneNumber accepts (eleven digits). On failure
     * the view shakes and a toast names the reason: an empty string gives the empty-phone message,
     * and non-empty input rejected by isPhoneNumber gives the error-phone message. view must be
     * non-null whenever the check fails.
     */
    public static boolean validatePhone(String mobile, View view) {
        if (TextUtils.isEmpty(mobile)) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.mine_anim_shake));
            ToastUtils.showResId(R.string.member_fastlogin_empty_phone);
            return false;
        } else if (!BdUtils.isPhoneNumber(mobile)) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.mine_anim_shake));
            ToastUtils.showResId(R.string.member_fastlogin_error_phone);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks only for emptiness: null or an empty string shakes the view and shows the empty-code
     * toast, and any other text passes.
     */
    public static boolean validateAuthCode(String authCode, View view) {
        if (TextUtils.isEmpty(authCode)) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.mine_anim_shake));
            ToastUtils.showResId(R.string.member_fastlogin_empty_authcode);
            return false;
        } else {
            return true;
        }
    }
}
