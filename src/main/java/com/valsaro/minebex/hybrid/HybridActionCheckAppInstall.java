/*
 * Tells the page whether a given package is installed by asking the package manager for its info
 * on the UI thread. Success maps to true and NameNotFoundException maps to false.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import org.json.JSONObject;

@HyDefine(desc = "验证APP是否安装", log = "2020年01月02日", maintainer = "dev.two")
@HyParamDefine(param = {
        @ParamsDefine(name = "package", type = "String", necessary = true, desc = "APP包名"),

})
@HyResultDefine(resp = {
        @ParamsDefine(name = "data", type = "Boolean", necessary = true, desc = "是否安装APP"),

})
public class HybridActionCheckAppInstall implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, final Context context, final HybridActionCallback callback) {
        final String packageName = hybridParam.optString("package");
        // An absent or empty package name is rejected before the package manager is touched.
        if (TextUtils.isEmpty(packageName)) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("package"), null);
            return;
        }
        // The context is cast directly, so it must be an Activity. runOnUiThread is what moves
        // both the lookup and the callback onto the main thread.
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only whether this throws matters, and the returned PackageInfo is discarded.
                    // GET_ACTIVITIES also asks for the package's activities, which this check
                    // never reads.
                    context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    callback.actionDidFinish(null, true);
                } catch (PackageManager.NameNotFoundException e) {
                    callback.actionDidFinish(null, false);
                }
            }
        });
    }
}
