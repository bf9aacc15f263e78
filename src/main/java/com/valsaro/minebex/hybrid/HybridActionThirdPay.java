/*
 * Starts a single-channel payment for a web page. The page's "params" object goes to a server
 * request picked by "channel" ("alipay" or "weixin"). The server's reply then goes to the matching
 * payment SDK wrapper, and the outcome returns to the page as JSON with success, code and message.
 * The callback, context, loading listener and channel are kept in fields because the network and
 * pay listeners run later and read them from there. Server refusals, request errors and an unknown
 * channel come back as HybridActionError code 99. SDK outcomes come back as a normal result.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.interfaces.HybridContextListener;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.request.GetBizPayRequestByAlipay;
import com.valsaro.minebex.request.GetBizPayRequestByWxpay;
import com.valsaro.minebex.request.model.AliPayData;
import com.valsaro.minebex.request.model.WxPayData;
import com.valsaro.minebex.trade.model.WeixinPrepay;
import com.valsaro.minebex.trade.payapi.AbstractPayApi;
import com.valsaro.minebex.trade.payapi.WXPayApi;
import com.valsaro.minebex.trade.payapi.alipay.AlipayApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付调用
 * 注意目前支持单笔支付
 */
@HyDefine(desc = "支付(目前只支持单个支付方式，混合支付方式不支持)", log = "2019年12月31日", maintainer = "sam.ford")
@HyParamDefine(param = {
        @ParamsDefine(name = "params", type = "Object", desc = "支付参数", necessary = true),
        @ParamsDefine(name = "channel", type = "String", desc = "支付方式", necessary = true)
})
@HyResultDefine(resp = {@ParamsDefine(name = "success", type = "Boolean", desc = "支付成功或者失败", necessary = true),
        @ParamsDefine(name = "code", type = "String", desc = "支付返回code", necessary = false),
        @ParamsDefine(name = "message", type = "String", desc = "提示信息", necessary = false)
})
public class HybridActionThirdPay implements HybridAction {
    // All the asynchronous listeners below use this callback. Each call to doAction overwrites it,
    // so pending listeners always answer to the most recent caller.
    private HybridActionCallback mCallback;
    // Taken from the WebView, not from the context argument. The WeChat install checks and
    // sendPayReq use it.
    private Context mContext;
    // Assigned only when the host context implements HybridContextListener, and every use checks
    // for null before showing or dismissing the loading indicator.
    private HybridContextListener mListener;
    // The channel string exactly as the page sent it; only "alipay" and "weixin" select a request.
    private String mPayType;

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        mCallback = callback;
        mContext = webView.getContext();
        if (context instanceof HybridContextListener) {
            mListener = (HybridContextListener) context;
        }
        if (mListener != null) {
            mListener.showLoading("");
        }
        try {
            // get and getString throw JSONException when "params" or "channel" is missing, and the
            // cast throws when "params" is not an object. Both cases end in the catch block below.
            JSONObject payParams = (JSONObject) params.get("params");
            mPayType = params.getString("channel");
            if (TextUtils.equals("alipay", mPayType)) { // 支付宝支付
                GetBizPayRequestByAlipay mRequest = new GetBizPayRequestByAlipay();
                // The page's payment parameters are sent to the server unchanged, as a JSON
                // string.
                mRequest.setPayParam(payParams.toString());
                mRequest.setRequestListener(new ApiRequestListener<AliPayData>() {
                    @Override
                    public void onSuccess(AliPayData result) {
                        handleAliPayResult(result);
                    }

                    @Override
                    public void onComplete() {
                        if (mListener != null) {
                            mListener.dismissLoading();
                        }
                    }

                    public void handleAliPayResult(AliPayData result) {
                        // When the server says success is false, the page gets error 99 with the
                        // server's own message and the SDK is never called.
                        if (!result.success) {
                            mCallback.actionDidFinish(new HybridActionError(99, result.message), null);
                            return;
                        }
                        aliPay(result);
                    }

                    @Override
                    public void onError(Exception e) {
                        mCallback.actionDidFinish(new HybridActionError(99, "接口请求异常"), null);
                    }
                });
                // The request runs asynchronously: doAction returns at once and the reply arrives
                // through the listener above.
                NetClient.enqueue2(mRequest);
            } else if (TextUtils.equals("weixin", mPayType)) { // 微信支付
                GetBizPayRequestByWxpay mRequest = new GetBizPayRequestByWxpay();
                mRequest.setPayParam(payParams.toString());
                mRequest.setRequestListener(new ApiRequestListener<WxPayData>() {
                    @Override
                    public void onSuccess(WxPayData result) {
                        handleWxPayResult(result);
                    }

                    @Override
                    public void onComplete() {
                        if (mListener != null) {
                            mListener.dismissLoading();
                        }
                    }

                    public void handleWxPayResult(WxPayData result) {
                        // Same rule as the Alipay branch: if the server refuses, WeChat is never
                        // called.
                        if (!result.success) {
                            mCallback.actionDidFinish(new HybridActionError(99, result.message), null);
                            return;
                        }
                        wxPay(result);
                    }

                    @Override
                    public void onError(Exception e) {
                        mCallback.actionDidFinish(new HybridActionError(99, "接口请求异常"), null);
                    }
                });
                NetClient.enqueue2(mRequest);
            } else {
                if (mListener != null) {
                    mListener.dismissLoading();
                }
                mCallback.actionDidFinish(new HybridActionError(99, "找不到对应的支付方式"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.dismissLoading();
            }
            mCallback.actionDidFinish(new HybridActionError(99, "参数错误"), null);
        }
    }

    private void aliPay(AliPayData aliPayData) {
        AlipayApi api = AlipayApi.getInstance();
        // The SDK is bound to whichever activity is on top at this moment, not to the WebView's
        // context.
        api.setActivity(AppGlobals.getTopActivity());
        api.setListener(new AbstractPayApi.PayListener() {

            @Override
            public void onPaySuccess(String code, String result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("success", true);
                    json.put("code", code);
                    // A fixed message replaces the SDK's result text; only the code is passed
                    // through to the page.
                    json.put("message", "支付成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallback.actionDidFinish(null, json);
            }

            @Override
            public void onPayFailed(String code, String msg) {
                JSONObject json = new JSONObject();
                try {
                    json.put("success", false);
                    json.put("code", code);
                    // The SDK's msg is dropped; the page sees the code with a fixed failure
                    // message.
                    json.put("message", "支付失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallback.actionDidFinish(null, json);
            }
        });
        api.pay(aliPayData);
    }

    private void wxPay(WxPayData wxPayData) {
        // Repeats the success check from handleWxPayResult and also stops when the reply has no
        // prepay data.
        if (wxPayData == null || !wxPayData.success || wxPayData.data == null) {
            mCallback.actionDidFinish(new HybridActionError(99, "参数错误"), null);
            return;
        }
        WeixinPrepay weixinPrepay = wxPayData.data;
        WXPayApi wxPayApi = WXPayApi.getInstance();
        // If WeChat is missing or cannot pay, the page gets a normal result, not an error object,
        // with success false and code -1.
        if (!wxPayApi.isWXAppInstalled(mContext) || !wxPayApi.isWXSupportPay(mContext)) {
            JSONObject json = new JSONObject();
            try {
                json.put("success", false);
                json.put("code", -1);
                json.put("message", "抱歉，您尚未安装微信");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCallback.actionDidFinish(null, json);
            return;
        }
        wxPayApi.setListener(new AbstractPayApi.PayListener() {
            @Override
            public void onPaySuccess(String code, String result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("success", true);
                    json.put("code", code);
                    json.put("message", "支付成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallback.actionDidFinish(null, json);
            }

            @Override
            public void onPayFailed(String code, String msg) {
                JSONObject json = new JSONObject();
                try {
                    json.put("success", false);
                    json.put("code", code);
                    json.put("message", "支付失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallback.actionDidFinish(null, json);
            }
        });
        // Sends the prepay order to WeChat; the outcome later reaches the listener registered just
        // above.
        wxPayApi.sendPayReq(mContext, weixinPrepay);
    }
}
