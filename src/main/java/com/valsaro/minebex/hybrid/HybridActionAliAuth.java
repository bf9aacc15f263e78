/*
 * Runs an Alipay authorization for a web page. The url parameter goes to the SDK's AuthTask on a
 * background executor, and the returned status map is flattened into a JSONObject for the
 * callback. The result holds result_code from resultStatus, the key-value pairs found in the
 * result string, and a success flag that is true only when that string carries success=true.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alipay.sdk.app.AuthTask;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.core.ThreadPools;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝授权
 * Date: 2020-03-19
 */
@HyDefine(
        maintainer = "bo.he",
        desc = "支付宝授权",
        log = "2020年03月19日"
)
@HyParamDefine(
        param = {
                @ParamsDefine(name = "url", type = "String", necessary = true, desc = "url")
        }
)
@HyResultDefine(
        resp = @ParamsDefine(
                name = "data", type = "Object", necessary = true, desc = "认证数据"
        )
)
public class HybridActionAliAuth implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, final Context context, final HybridActionCallback callback) {
        // url is passed unchanged as the first argument of authV2; an empty one is rejected before
        // any thread work starts.
        final String url = params.optString("url");
        if (TextUtils.isEmpty(url)) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("url"), null);
            return;
        }

        // authV2 is called synchronously and its return value used directly, so it runs on the
        // shared executor. The callback is therefore invoked from that worker thread, not the
        // caller's.
        ThreadPools.getCommonExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Activity activity;
                if (context instanceof Activity) {
                    activity = (Activity) context;
                } else {
                    // Without an Activity context, the current top activity is handed to AuthTask
                    // instead.
                    activity = AppGlobals.getTopActivity();
                }

                // 传递 url 到支付宝平台并获取结果
                AuthTask authTask = new AuthTask(activity);
                Map<String, String> authResult = authTask.authV2(url, true);
                callback.actionDidFinish(null, getResult(authResult));
            }
        });
    }

    // Flattens the SDK map. For resultStatus X and result
    // success=true&auth_code=abc&result_code=200, the output is {result_code: X, auth_code: abc,
    // success: true}; the inner result_code is skipped so it cannot overwrite the outer one.
    private JSONObject getResult(Map<String, String> authResult) {
        JSONObject result = new JSONObject();
        boolean success = false;
        String[] entry;
        if (authResult != null) {
            try {
                result.put("result_code", authResult.get("resultStatus"));
                String data = authResult.get("result");
                if (!TextUtils.isEmpty(data)) {
                    for (String pair : data.split("&")) {
                        entry = pair.split("=");
                        // Only pairs that split into exactly two parts are used, so an empty value
                        // (key=) or a value containing = is dropped.
                        if (entry.length == 2) {
                            if (TextUtils.equals(entry[0], "success")) {
                                // A success value other than true stops parsing at once and forces
                                // success to false, leaving later pairs out of the result.
                                if (!TextUtils.equals(entry[1], "true")) {
                                    success = false;
                                    break;
                                }
                                success = true;
                            } else if (!TextUtils.equals(entry[0], "result_code")) {
                                result.put(entry[0], entry[1]);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // success is always written, so a null map yields {success: false}.
            result.put("success", success);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
