/*
 * Answers the device-fingerprint request with an immediate finish that carries neither an error
 * nor data, so callers always get a completed call without any values.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;

import org.json.JSONObject;

@HyDefine(desc = "同盾设备指纹获取（已废弃）",
        log = "2019年12月30日",
        maintainer = "dev.one")
@HyResultDefine(resp = {})
@HyParamDefine(param = {})
public class HybridActionBdTDDeviceInfoGet implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridActionCallback callback) {
        // Completes synchronously on every call, whatever parameters or context are passed in.
        callback.actionDidFinish(null, null);
    }
}
