/*
 * Asks the hosting activity to show its loading indicator with the optional title text, then
 * finishes the action.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.interfaces.HybridContextListener;
import com.valsaro.beifanli.base.utils.BdUtils;

import org.json.JSONObject;

@HyDefine(desc = "显示Loading", log = "2019年12月26日", maintainer = "sam.wu")
@HyParamDefine(param = {
    @ParamsDefine(name = "title", type = "String", necessary = false, desc = "文案")
})
@HyResultDefine(resp = {})
public class HybridActionShowLoading implements HybridAction {

    @Override
    public void doAction(JSONObject param, WebView view, Context context, HybridActionCallback callback) {
        // If BdUtils reports the activity as dead, the call returns at once and the callback is
        // never invoked.
        if(context != null && context instanceof Activity){
            if (BdUtils.isActivityDead((Activity) context)) {
                return;
            }
        }
        String title = param.optString("title");
        // Only a host implementing HybridContextListener shows anything. A missing title becomes
        // an empty string, since optString returns an empty string for an absent key.
        if (context instanceof HybridContextListener) {
            if (TextUtils.isEmpty(title)) {
                ((HybridContextListener) context).showLoading("");
            } else {
                ((HybridContextListener) context).showLoading(title);
            }
        }
        // Finishes with no error and no result, whether or not a loading indicator was shown.
        callback.actionDidFinish(null, null);
    }
}
