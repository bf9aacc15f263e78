/*
 * Returns the logged-in user's uid, avatar and nick to the page. If there is no user info, the
 * reply is an empty object that is still reported as success. An exception while filling is only
 * printed, and whatever keys were already put are sent.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import org.json.JSONObject;

@HyDefine(
        desc = "获取同户信息"
        , log = "2020年01月02日"
        , maintainer = "dev.beta"
)
@HyParamDefine(
        param = {}
)
@HyResultDefine(
        resp = {
                @ParamsDefine(name = "result", type = "Object", necessary = true, desc = "获取用户信息")
        })
public class HybridActionGetUserInfo implements HybridAction {
    @Override
    public void doAction(JSONObject object, WebView webView, Context context, HybridActionCallback callback) {
        JSONObject result = new JSONObject();
        try {
            // getUserInfo is called again for each field rather than cached, so every read goes
            // back through AccountManager.
            if (AccountManager.getUserInfo() != null) {
                result.put("uid", AccountManager.getUserInfo().mUId);
                result.put("avatar", AccountManager.getUserInfo().mAvatar);
                result.put("nick", AccountManager.getUserInfo().mNick);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The null error is cast so that the intended actionDidFinish overload is chosen.
        callback.actionDidFinish((HybridActionError) null, result);
    }
}
