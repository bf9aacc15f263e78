/*
 * Requests a URL in the background through NetClient ahead of its use. For weex .js bundles the
 * query string is removed first, unless remove_query says otherwise. The callback comes later from
 * the request's RequestDeliver: null data on any response and a failed error on a network error.
 * An invalid-param error is sent at once when the JSON or url is missing.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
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
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.netlibrary.RequestDeliver;
import com.valsaro.minebex.util.WeexUrlUtils;

import okhttp3.Response;

import org.json.JSONObject;

@HyDefine(
        desc = "Weex预加载js",
        log = "2019年12月30日",
        maintainer = "peng.wang"
)
@HyParamDefine(
        param = {
                @ParamsDefine(
                        name = "url",
                        type = "String",
                        desc = "请求的url",
                        necessary = true
                ),
                @ParamsDefine(
                        name = "remove_query",
                        type = "Boolean",
                        desc = "是否移除query参数",
                        necessary = false
                )
        }
)
@HyResultDefine(
       resp = {}
)
public class HybridActionPreload implements HybridAction {

    @Override
    public void doAction(JSONObject jsonObject, WebView webView, Context context, final HybridActionCallback hybridActionCallback) {
        // optString returns "" for an absent url, so isEmpty covers both absent and empty values.
        // A null jsonObject is rejected here before any use.
        if (jsonObject == null || TextUtils.isEmpty(jsonObject.optString("url"))) {
            hybridActionCallback.actionDidFinish(HybridActionError.getInvalidParamError("url"), null);
            return;
        }

        String url = jsonObject.optString("url");
        // weex .js bundles drop their query by default
        boolean defRem = false;
        if (!TextUtils.isEmpty(url) && url.contains("weex")) {
            // The .js test runs on the Uri path, not the whole string, so a query such as ?a=b.js
            // does not count.
            String path = Uri.parse(url).getPath();
            if (path != null && path.endsWith(".js")) {
                defRem = true;
            }
        }

        // An explicit remove_query in the JSON overrides the default either way. A value that is
        // neither a boolean nor "true"/"false" falls back to defRem.
        boolean removeQuery = jsonObject.optBoolean("remove_query", defRem);
        NetRequest request = new NetRequest();
        request.url(removeQuery ? WeexUrlUtils.trimUrlQuery(url, false) : url);
        request.cacheTime(-1);
        request.addCallback(new RequestDeliver() {
            @Override
            public void deliverResponse(Response response, String data) {
                // Any delivered response counts as success; the body is ignored and no data is
                // returned to the page.
                hybridActionCallback.actionDidFinish(null, null);
            }

            @Override
            public void deliverError(Exception exception) {
                hybridActionCallback.actionDidFinish(HybridActionError.getFailedError(), null);
            }
        });
        // The request is queued, and doAction returns without waiting; the result reaches the page
        // only through one of the two deliver methods above.
        NetClient.enqueue2(request);
    }
}
