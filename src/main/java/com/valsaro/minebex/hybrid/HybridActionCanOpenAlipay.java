/*
 * Reports whether any installed app can handle the alipays scheme. It asks the package manager to
 * resolve a VIEW intent for a fixed URI. The answer goes back as an object whose toString yields a
 * small JSON text with a success boolean.
 */
package com.valsaro.minebex.hybrid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import org.json.JSONObject;

@HyDefine(desc = "判断是否装了支付宝", log = "2020年01月02日", maintainer = "dev.two")
@HyParamDefine(param = {})
@HyResultDefine(resp = {
        @ParamsDefine(name = "data", type = "String", necessary = true, desc = "是否安装支付宝")
})
public class HybridActionCanOpenAlipay implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, final HybridActionCallback callback) {
        if (checkAliPayInstalled(context)) {
            // The callback receives an anonymous object, not a JSONObject. Only its toString text,
            // {"success" : true} here, carries the answer.
            callback.actionDidFinish(null, new Object() {
                @Override
                public String toString() {
                    return "{\"success\" : " + true + "}";
                }
            });
        } else {
            callback.actionDidFinish(null, new Object() {
                @Override
                public String toString() {
                    return "{\"success\" : " + false + "}";
                }
            });
        }

    }

    // Nothing is launched here. resolveActivity only looks up a matching activity and returns null
    // when none exists, so null maps to false.
    public static boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
}
