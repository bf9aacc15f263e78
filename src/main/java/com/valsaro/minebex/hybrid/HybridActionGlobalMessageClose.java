/*
 * Removes a page's registration for a named global message through RegisterManager, then replies
 * with {"success": bool}. The instance id must match the id used at registration. Weex callers
 * without a WebView pass it as weex_instance_id, while web callers take it from the WebView's tag,
 * the same rule the register action uses.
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
        desc = "关闭已经注册的页面",
        log = "2018年5月17日",
        maintainer = "dev.alpha"
)
@HyParamDefine(
        param = {
                @ParamsDefine(name = "name", type = "String", desc = "消息类型", necessary = true),
                @ParamsDefine(name = "weex_instance_id", type = "String", desc = "消息注册的ID", necessary = true)
        }
)
@HyResultDefine(
        resp = {
        }
)
public class HybridActionGlobalMessageClose implements HybridAction {

    @Override
    public void doAction(JSONObject jsonObject, WebView webView, Context context, HybridActionCallback callback) {
        // A null request is answered with success false instead of throwing.
        if (null == jsonObject) {
            callResult(callback, false);
            return;
        }

        try {
            String name = jsonObject.getString("name");
            String instanceId;
            // Same id rule as registration: without a WebView the caller is a weex instance and
            // names itself, and with one the id stored in the view's tag is used.
            if (null == webView) {
                instanceId = jsonObject.getString("weex_instance_id");
            } else {
                instanceId = (String) webView.getTag(R.string.communication_web_id_key);
            }
            // Whatever unregister returns is passed back as the success flag, so an unknown name
            // or id yields false.
            boolean result = RegisterManager.getInstance().unregister(false, name, instanceId);
            callResult(callback, result);
        } catch (Exception e) {
            // A missing "name", or a missing weex_instance_id when there is no WebView, makes
            // getString throw. The exception is printed and the page is answered with success false.
            e.printStackTrace();
            callResult(callback, false);
        }
    }

    // Wraps the flag as {"success": result} and always reports it with a null error; failure is
    // signalled only through the flag.
    private void callResult(HybridActionCallback callback, boolean result) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("success", result);
            callback.actionDidFinish(null, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
