/*
 * Broadcasts a named message and its "object" payload to every receiver registered under that name
 * through RegisterManager. The reply is {"success": true, "notifyCount": n}, where n is the count
 * sendResult returns.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.communication.RegisterManager;

import org.json.JSONObject;

@HyDefine(
        desc = "向相应的渠道发送消息",
        log = "2018年5月17日",
        maintainer = "dev.alpha"
)
@HyParamDefine(
        param = {
                @ParamsDefine(name = "name", type = "String", desc = "消息名", necessary = true),
                @ParamsDefine(name = "object", type = "Object", desc = "消息内容", necessary = true)
        }
)
@HyResultDefine(
        resp = {
        }
)
public class HybridActionGlobalMessageSend implements HybridAction {

    @Override
    public void doAction(JSONObject jsonObject, WebView webView, Context context, HybridActionCallback callback) {

        JSONObject object = new JSONObject();
        try {
            // getString throws on a missing "name" rather than returning empty. Only a null
            // request or an empty name reaches the failed-error reply here.
            if (null == jsonObject || TextUtils.isEmpty(jsonObject.getString("name"))) {
                callback.actionDidFinish(HybridActionError.getFailedError(), null);
                return;
            }

            String name = jsonObject.getString("name");
            // get("object") throws when the payload key is absent, so a message without a payload
            // is never sent.
            int notifyCount = RegisterManager.getInstance().sendResult(name, jsonObject.get("object"));

            object.put("success", true);
            object.put("notifyCount", notifyCount);
        } catch (Exception e) {
            // After any exception the page receives the failed error and no result object.
            e.printStackTrace();
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
            return;
        }
        // Reached only on the normal path, so exactly one reply is sent.
        callback.actionDidFinish(null, object);
    }
}
