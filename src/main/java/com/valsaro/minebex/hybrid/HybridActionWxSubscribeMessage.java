/*
 * Starts a subscribe-message request. It copies the optional scene, templateId and reserved fields
 * into a ShareModel, then hands that model to the PlatformWrapper from
 * ShareManager.createPlatform(14) via share(). A response listener is then attached to the
 * wrapper's delegate, cast to WxSubscribeMessage. Success is reported only when that listener
 * fires, with the BaseResp as the result. A JSON type error while reading the fields reports error
 * code 1 instead, and share() is not called.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.minebex.common.share.ShareModel;
import com.minebex.common.share.platform.WxSubscribeMessage;
import com.minebex.common.share.platform.PlatformWrapper;
import com.minebex.common.share.platform.ShareManager;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONException;
import org.json.JSONObject;

@HyDefine(desc = "微信订阅",
        maintainer = "sam.carter",
        log = "2018年5月17日")
@HyParamDefine(param = {
        @ParamsDefine(name = "scene", type = "Int", necessary = false, desc = "重定向后会带上scene参数，开发者可以填0-10000 的整形值，用来标识订阅场值"),
        @ParamsDefine(name = "templateId", type = "String", necessary = true, desc = "订阅消息模板ID，在微信开放平台提交应用审核通过后获得"),
        @ParamsDefine(name = "reserved", type = "String", necessary = true, desc = "用于保持请求和回调的状态，授权请后原样带回给第三方。该参数可用于防止csrf攻击（跨站请求伪造攻击），建议第三方带上该参数;可设置为简单的随机数加session进行校验，开发者可以填写a-zA-Z0-9的参数值，最多128字节，要求做urlencode"),})
@HyResultDefine(resp = {
})
public class HybridActionWxSubscribeMessage implements HybridAction {
    @Override
    public void doAction(JSONObject jsonObject, WebView webView, Context context, final HybridActionCallback hybridActionCallback) {
        ShareModel request = new ShareModel();
        try {
            // has() guards each key, so a missing field keeps the ShareModel default. A present
            // value that getInt cannot convert, such as "abc", throws JSONException and jumps to
            // the catch.
            if (jsonObject.has("scene")) {
                request.scene = jsonObject.getInt("scene");
            }

            if (jsonObject.has("templateId")) {
                request.templateId = jsonObject.getString("templateId");
            }

            if (jsonObject.has("reserved")) {
                request.reserved = jsonObject.getString("reserved");
            }
            // The cast assumes this platform is a PlatformWrapper, and the cast on the next
            // statement assumes its delegate is a WxSubscribeMessage.
            PlatformWrapper wxPlatform = (PlatformWrapper) ShareManager.createPlatform(14);
            wxPlatform.share(context, request);
            ((WxSubscribeMessage)wxPlatform.getDelegate()).setResponseListener(new WxSubscribeMessage.IResponseListener() {
                @Override
                public void onResponse(BaseResp baseResp) {
                    // Passes the raw BaseResp through unchanged, with no error. Nothing is
                    // reported synchronously on success.
                    hybridActionCallback.actionDidFinish(null, baseResp);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSONException is handled here. The error carries code 1 and the exception
            // message.
            hybridActionCallback.actionDidFinish(new HybridActionError(1, e.getMessage()), null);
        }
    }
}
