/*
 * Sets the cursor flag of the hosting BaseActivity from a web page's switch parameter, defaulting
 * to true, and returns the value it applied. A host that is not a BaseActivity gets error code 2
 * and nothing changes.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import org.json.JSONObject;

/**
 * 标记页面，用于CloseToMarkPage操作
 */
@HyDefine(desc = "标记页面，用于CloseToMarkPage操作", log = "2018年5月17日", maintainer = "alice.chen")
@HyParamDefine(param = @ParamsDefine(desc = "是否打开开关", name = "switch", necessary = true, type = "Boolean"))
@HyResultDefine(resp = {})
public class HybridActionMarkPage implements HybridAction {
    @Override
    public void doAction(JSONObject param, WebView webView, Context context, HybridActionCallback callback) {
        // Stays true when param is null or the key is missing; optBoolean also accepts the strings
        // "true" and "false", e.g. {"switch":"false"} gives false and {} gives true.
        boolean isCursor = true;
        try {
            if (param != null) {
                isCursor = param.optBoolean("switch", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.setIsCursor(isCursor);
            // The result is the value that was actually applied, so the page can confirm the
            // default.
            callback.actionDidFinish(null, isCursor);
        } else {
            callback.actionDidFinish(new HybridActionError(2, "Activity is not child of BaseActivity"), null);
        }
    }
}
