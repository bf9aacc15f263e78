/*
 * Checks a list of package names in one call and answers with a boolean array in the same order,
 * true where the package manager knows the package. The lookups and the callback run on the UI
 * thread of the context, which must be an Activity.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@HyDefine(desc = "验证APP是否安装", log = "2020年01月02日", maintainer = "dev.two")
@HyParamDefine(param = {
        @ParamsDefine(name = "packages", type = "Array", necessary = true, desc = "APP包名数组"),

})
@HyResultDefine(resp = {
        @ParamsDefine(name = "data", type = "Array", necessary = true, desc = "是否安装APP数组"),
})
public class HybridActionCheckAppsInstall implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, final Context context, final HybridActionCallback callback) {
        final JSONArray packages = hybridParam.optJSONArray("packages");
        // Only a missing or non-array packages value is rejected here. An empty array passes and
        // yields an empty result.
        if (packages == null) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("packages"), null);
            return;
        }
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONArray result = new JSONArray();
                // Index i of result always matches index i of packages. Example: ["a.b", "x.y"]
                // with only a.b installed gives [true, false].
                for (int i = 0; i < packages.length(); i++) {
                    try {
                        String thisPackage = packages.getString(i);
                        try {
                            context.getPackageManager().getPackageInfo(thisPackage, PackageManager.GET_ACTIVITIES);
                            result.put(true);
                        } catch (PackageManager.NameNotFoundException e) {
                            result.put(false);
                        }
                    } catch (JSONException e) {
                        callback.actionDidFinish(new HybridActionError(1, "invalid param packages"), null);
                        return;
                    }
                }
                callback.actionDidFinish(null, result);
            }
        });
    }
}
