/*
 * Tells the page which of its requested hybrid APIs this app can handle. Each key of jsApiList is
 * looked up in HybridBridge, and the keys that are found are returned in an array. A key that is
 * not found but is marked "required" stops the loop and shows an upgrade dialog, and in that case
 * the callback is never called. Both dialog buttons finish the Activity, and the positive button
 * also starts an update.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.android.hbhybrid.HybridBridge;
import com.valsaro.android.update.HBUpdateAgent;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.utils.BdUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@HyDefine(log = "2020年01月02日", maintainer = "hao.chen", desc = "获取APP支持的hybrid")
@HyParamDefine(param = {
        @ParamsDefine(name = "jsApiList", desc = "API列表", type = "Object", necessary = true)
})
@HyResultDefine(resp = {@ParamsDefine(name = "data", desc = "支持的hybrid集合", type = "Array", necessary = true)})
public class HybridActionConfig implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, final Context context, HybridActionCallback callback) {
        // When the Activity is already dead, the action returns without any reply.
        if (null != context && context instanceof Activity && BdUtils.isActivityDead((Activity) context)) {
            return;
        }
        try {
            JSONObject jsApiObj = params.getJSONObject("jsApiList");
            JSONArray result = new JSONArray();
            Iterator<String> keys = jsApiObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // For example, {"share":"optional","foo":"optional"} with only share registered
                // gives ["share"]. Unregistered keys that are not required are dropped silently.
                if (HybridBridge.findActionClass(key) != null) {
                    result.put(key);
                } else if ("required".equals(jsApiObj.getString(key))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提升");
                    builder.setMessage("需要升级新版本，才能拥有该功能~");
                    builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) context).finish();
                        }
                    });
                    builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HBUpdateAgent.getInstance().update();
                            ((Activity) context).finish();
                        }
                    });
                    builder.show();
                    // The return skips both the remaining keys and the callback, leaving the
                    // dialog as the only outcome.
                    return;
                }
            }
            callback.actionDidFinish(null, result);
        } catch (JSONException e) {
            // This covers a missing or non-object jsApiList, or null params.
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }
}
