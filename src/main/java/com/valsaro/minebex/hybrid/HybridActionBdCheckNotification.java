/*
 * Tells the page, as a Boolean, whether system notifications are enabled for the app, using
 * NotificationSettingsHelper. The params and web view are not read.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.calnerex.beidai.helper.NotificationSettingsHelper;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import org.json.JSONObject;

/**
 * 检查是否开启系统通知栏通知
 */
@HyParamDefine(param = {})
@HyResultDefine(resp = @ParamsDefine(name = "data", type = "Boolean", desc = "", necessary = true))
@HyDefine(maintainer = "", desc = "检查是否开启系统通知栏通知", log = "")
public class HybridActionBdCheckNotification implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        if (NotificationSettingsHelper.areNotificationsEnabled(context)) {
            // The answer always goes in the data slot with no error, so "disabled" reaches the
            // page as a successful false.
            callback.actionDidFinish(null, true);
        } else {
            callback.actionDidFinish(null, false);
        }
    }
}
