/*
 * Opens the system notification settings screen when the context is an Activity, then reports
 * success with no data in every case.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.calnerex.beidai.helper.NotificationSettingsHelper;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;

import org.json.JSONObject;

/**
 * 打开系统通知栏设置页面
 */
@HyDefine(desc = "打开系统通知栏设置页面", maintainer = "", log = "")
@HyParamDefine(param = {})
@HyResultDefine(resp = {})
public class HybridActionBdOpenNotificationSetting implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        // A non-Activity context opens nothing but still gets a success callback.
        if (context instanceof Activity) {
            NotificationSettingsHelper.openNotificationSettings((Activity) context);
        }
        callback.actionDidFinish(null, null);
    }

}
