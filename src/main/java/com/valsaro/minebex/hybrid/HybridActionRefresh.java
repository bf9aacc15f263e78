/*
 * Handles a refresh request by calling hybridRefresh on the hosting Context when that Context
 * implements HybridContextListener.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.interfaces.HybridContextListener;

import org.json.JSONObject;

@HyDefine(desc = "刷新页面", log = "2019年12月26日", maintainer = "jun.wang")
@HyParamDefine(param = {
})
@HyResultDefine(resp = {
})
public class HybridActionRefresh implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, final HybridActionCallback callback) {
        if (context instanceof HybridContextListener) {
            HybridContextListener hybridContextListener = (HybridContextListener) context;
            hybridContextListener.hybridRefresh();
        }

        // The callback is completed with no error and no result in every case, including when the
        // Context cannot refresh, so the caller cannot tell whether a refresh happened.
        callback.actionDidFinish(null, null);
    }
}
