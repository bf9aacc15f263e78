/*
 * Accepts the device-fingerprint init request and completes it at once with no error and no data,
 * regardless of the parameters or context passed in.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

@HyDefine(desc = "同盾设备指纹初始化（已废弃）",
        log = "2019年12月30日",
        maintainer = "dev.one")
@HyResultDefine(resp = {})
@HyParamDefine(param = {})
public class HybridActionBdTDDeviceInfoInit implements HybridAction {
    private static final int REQUEST_PERMISSION = 1001;
    private String[] permissions;
    private boolean mRequestWrite;
    private HybridActionCallback mCallback;
    private String mScene;
    private WeakReference<Context> mContextWR;

    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridActionCallback callback) {
        // The callback runs synchronously before doAction returns, so no permission prompt and no
        // later result follow from this call.
        callback.actionDidFinish(null, null);
    }
}
