/*
 * Sets the status bar background colour and dark-text flag from the page's "color" and "dark"
 * strings, for an Activity context only. Both values must be non-empty, or the page gets an
 * invalid-parameter error.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.utils.StatusBarUtils;
import com.valsaro.beifanli.base.utils.BdUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridActionTransStatusBar implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        if (context instanceof Activity) {
            String colorStr = null;
            String isDark = "";
            // Each key is read in its own try, so a missing "color" does not stop "dark" from
            // being read. A missing key leaves the starting null or empty string, which the check
            // below rejects.
            try {
                colorStr = params.getString("color");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                isDark = params.getString("dark");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(colorStr) && !TextUtils.isEmpty(isDark)) {
                int color = BdUtils.parseColorOrDefault(colorStr, 0);
                // Only the exact string "true" selects dark text; "TRUE", "1" or any other value
                // means light.
                StatusBarUtils.setStatusBarColor((Activity)context, color, ("true".equals(isDark) ? true : false));
                callback.actionDidFinish(null,true);
            } else {
                callback.actionDidFinish(HybridActionError.getInvalidParamError("参数错误"), null);
            }
        } else {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("调用失败"), null);
        }
    }
}
