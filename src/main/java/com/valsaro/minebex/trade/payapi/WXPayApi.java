/*
 * Wraps the WeChat open SDK as a process-wide singleton. It lazily creates and registers one
 * IWXAPI handle, answers whether the app is installed and supports payment, and hands a
 * server-prepared prepay order to the app as a PayReq. It also implements PayListener, so results
 * passed to it are forwarded to whichever listener was set last.
 */
package com.valsaro.minebex.trade.payapi;

import android.content.Context;

import com.valsaro.minebex.trade.model.WeixinPrepay;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayApi implements AbstractPayApi.PayListener {
    public static final String ACCESS_TOKEN_URL_FORMAT = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s";
    public static final String PREPAY_URL_FORMAT = "https://api.weixin.qq.com/pay/genprepay?access_token=%s";

    private IWXAPI mWxApi;
    /**
     * Created eagerly when the class loads, so every caller shares one instance, one listener and
     * one IWXAPI handle.
     */
    private static WXPayApi sInstance = new WXPayApi();
    protected AbstractPayApi.PayListener mPayListener;

    public void setListener(AbstractPayApi.PayListener listener) {
        mPayListener = listener;
    }

    private WXPayApi() {

    }

    public static WXPayApi getInstance() {
        return sInstance;
    }

    /**
     * Each public entry point repeats this lazy creation, so whichever is called first creates and
     * registers the handle. The application context is passed so the cached handle never keeps the
     * caller's Activity.
     */
    public boolean isWXAppInstalled(Context context) {
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), Consts.getWxAppId());
            mWxApi.registerApp(Consts.getWxAppId());
        }

        return mWxApi.isWXAppInstalled();
    }

    public boolean isWXSupportPay(Context context) {
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), Consts.getWxAppId());
            mWxApi.registerApp(Consts.getWxAppId());
        }

        // 判断是否支持微信支付
        return mWxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
    }

    private void debug(String msg) {
        ToastUtils.showShort(msg);
        LogUtils.debug("wxpay", msg);
    }

    /**
     * Results are dropped silently while no listener is set.
     */
    @Override
    public void onPaySuccess(String code, String msg) {
        if (mPayListener != null) {
            mPayListener.onPaySuccess(code, msg);
        }

    }

    @Override
    public void onPayFailed(String code, String msg) {
        if (mPayListener != null) {
            mPayListener.onPayFailed(code, msg);
        }

    }

    /**
     * A null prepay returns without any callback. The other fields are copied one to one from the
     * prepay model, and the numeric timeStamp becomes its decimal string.
     */
    public void sendPayReq(Context context, WeixinPrepay prepay) {
        if (prepay == null) {
            return;
        }
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), Consts.getWxAppId());
            mWxApi.registerApp(Consts.getWxAppId());
        }
        PayReq req = new PayReq();
        req.appId = prepay.appId;
        req.partnerId = prepay.partnerId;
        req.prepayId = prepay.prepayId;
        req.nonceStr = prepay.nonceStr;
        req.timeStamp = String.valueOf(prepay.timeStamp);
        req.packageValue = prepay.packageValue;
        req.sign = prepay.sign;
        mWxApi.sendReq(req);
    }
}
