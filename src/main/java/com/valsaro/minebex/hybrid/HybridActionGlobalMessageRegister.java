/*
 * Registers a page to receive a named global message through RegisterManager. Weex callers (no
 * WebView) supply their instance id and a callback object in the request. Web callers use the
 * WebView's tag as id, the WebView itself as the callback target, and a web_global_message_id. The
 * type value 1 or 2 tells RegisterManager which kind of receiver it is. Only failure gets a reply:
 * a successful registration sends nothing back.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.communication.RegisterManager;

import org.json.JSONObject;

@HyDefine(
        desc = "注册需要通知的页面",
        log = "2018年5月17日",
        maintainer = "dev.alpha"
)
@HyParamDefine(
        param = {
                @ParamsDefine(name = "name", type = "String", desc = "消息类型", necessary = true),
                @ParamsDefine(name = "weex_instance_id", type = "Object", desc = "消息注册的ID", necessary = true),
                @ParamsDefine(name = "weex_instance_callback", type = "Object", desc = "收到消息的回调", necessary = true)
        }
)
@HyResultDefine(
        resp = {
        }
)
public class HybridActionGlobalMessageRegister implements HybridAction {

    @Override
    public void doAction(JSONObject jsonObject, WebView webView, Context context, HybridActionCallback callback) {
        try {
            // A null request is reported as {"success": false} and nothing is registered.
            if (null == jsonObject) {
                callError(callback);
                return;
            }

            String name = jsonObject.getString("name");
            String instanceId;
            Object webCallback;
            int messageId;
            int type;

            if (null == webView) {
                instanceId = jsonObject.getString("weex_instance_id");
                webCallback = jsonObject.get("weex_instance_callback");

                // Weex receivers carry no message id, so 0 is passed.
                messageId = 0;
                // registered from weex
                type = 1;
            } else {
                // This tag must hold the same id the close action later reads, or the registration
                // cannot be removed.
                instanceId = (String) webView.getTag(R.string.communication_web_id_key);
                // getInt throws when web_global_message_id is absent or not numeric. That is
                // caught below, so nothing is registered and a failure reply is sent.
                messageId = jsonObject.getInt("web_global_message_id");

                webCallback = webView;
                // registered from a web view
                type = 2;
            }

            // The callback object is stored by RegisterManager, which here can be the WebView
            // itself for web receivers.
            boolean registerResult = RegisterManager.getInstance().register(name, type, instanceId, messageId, webCallback);
            // Success is deliberately silent; only a refused registration calls back.
            if (!registerResult) {
                callError(callback);
            }
        } catch (Exception e) {
            // JSON errors such as a missing "name" or weex_instance_callback end here, printed
            // and reported as a failure.
            e.printStackTrace();
            callError(callback);
        }
    }

    private void callError(HybridActionCallback callback) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("success", false);

            callback.actionDidFinish(null, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
