/*
 * Opens the system notification settings when a web page asks with type "notification" and the
 * host is a BaseActivity. Any other type or host does nothing, and no path here calls the
 * callback.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.utils.PushStatusUtils;

import org.json.JSONObject;

/**
 * 打开系统的设置页面
 */
@HyDefine(desc = "打开设置页面", log = "2020年05月11日", maintainer = "alice.chen")
@HyParamDefine(param = {
        @ParamsDefine(desc = "跳转设置页面类型", name = "type", type = "String", necessary = true)
})
@HyResultDefine(resp = {})
public class HybridActionOpenSystemSetting implements HybridAction {

    // Instance field compared with the type parameter; "notification" is the only type handled.
    private String SETTING_TYPE_NOTICATION = "notification";

    @Override
    public void doAction(JSONObject param, WebView webView, Context context, final HybridActionCallback callback) {
        String type = param.optString("type");
        // type is read before this check, and a host that is not a BaseActivity ends the call
        // here.
        if (!(context instanceof BaseActivity)) {
            return;
        }

        // Exact, case-sensitive match, e.g. "Notification" does nothing.
        if (SETTING_TYPE_NOTICATION.equals(type)) {
            PushStatusUtils.openNotificationSetting((BaseActivity) context);
        }
    }
}
