/*
 * Hides the status bar when the page passes statusBarHidden as "true" or "1", by setting the
 * fullscreen system UI flag on the activity's decor view. Any exception, including one from a
 * missing parameter, is swallowed and reported as a failed error.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.utils.BdUtils;

import org.json.JSONObject;

@HyDefine(desc = "隐藏状态栏", log = "2020年01月02日", maintainer = "dev.two")
@HyParamDefine(param = {
        @ParamsDefine(name = "statusBarHidden", type = "String", necessary = true, desc = "true or 1时会隐藏")
})
@HyResultDefine(resp = {
})
public class HybridActionChangeStatusBarHidden implements HybridAction {

    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridActionCallback callback) {
        try {
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                // A context that is not an Activity is resolved through BdUtils.getActivity. If
                // that gives null and hiding is requested, the dereference below throws and the
                // call ends as a failed error.
                activity = BdUtils.getActivity(context);
            }
            // getString throws when the key is absent, so a missing statusBarHidden is a failure,
            // not a no-op.
            String statusBarHidden = hybridParam.getString("statusBarHidden");
            // Only the exact strings "true" and "1" trigger hiding. Any other value, or an API
            // level of KitKat or lower, still reports success with nothing changed.
            if (("true".equals(statusBarHidden) || "1".equals(statusBarHidden))
                    && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                // setSystemUiVisibility replaces the whole flag set with FULLSCREEN alone, so
                // flags set earlier on the decor view are cleared.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            callback.actionDidFinish(null, null);
            return;
        } catch (Exception e) {
        }
        callback.actionDidFinish(HybridActionError.getFailedError(), null);
    }
}
