/*
 * Hands a URL from the request JSON to the system as an ACTION_VIEW intent in the BROWSABLE
 * category, so a link handler outside this WebView opens it. The callback gets null data on
 * success. It gets a failed error when url is empty, when context is null, or when any step
 * throws, such as reading a missing key or starting the activity.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

@HyDefine(
        desc = "通过浏览器打开链接",
        log = "2019年12月30日",
        maintainer = "peng.wang"
)
@HyParamDefine(
        param = {
                @ParamsDefine(
                        name = "url",
                        type = "String",
                        desc = "页面url",
                        necessary = true
                )
        }
)
@HyResultDefine(
       resp = {}
)
public class HybridActionOpenUrlByBrowser implements HybridAction {

    @Override
    public void doAction(JSONObject jsonObject, WebView webView, Context context, HybridActionCallback hybridActionCallback) {
        try {
            String url = jsonObject.getString("url");
            // An empty url is rejected here instead of being parsed into an empty Uri.
            if (TextUtils.isEmpty(url) || context == null) {
                hybridActionCallback.actionDidFinish(HybridActionError.getFailedError(), null);
                return;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing component and selector leaves the target to intent resolution on action,
            // category and data alone.
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setData(uri);
            // startActivity throws ActivityNotFoundException when nothing can handle the Uri; the
            // catch below turns that into a failed result.
            context.startActivity(intent);
            hybridActionCallback.actionDidFinish(null, null);
        } catch (Exception e) {
            e.printStackTrace();
            hybridActionCallback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }
}
