/*
 * Returns a device information object to the page, built by DeviceInfoReporter from the
 * application instance; the params, web view and context are not used.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.bridenia.deviceinfo.DeviceInfoReporter;

import org.json.JSONObject;

/**
 * 获取设备信息
 */
@HyDefine(desc = "", maintainer = "", log = "")
@HyParamDefine(param = {})
@HyResultDefine(resp = {
        @ParamsDefine(name = "data", type = "Object", desc = "", necessary = true)
})
public class HybridActionBdDeviceInfo implements HybridAction {


    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        // Uses the global application from AppGlobals rather than the passed context, so the
        // result does not depend on which page asks.
        callback.actionDidFinish(null, DeviceInfoReporter.Companion.buildDeviceInfo(AppGlobals.application));
    }

}
