/*
 * Asks the hosting screen to turn off pull-to-refresh. If the context implements
 * HybridContextListener, the call succeeds with an empty result. Any other context gets the
 * generic failed error, so the page learns the host cannot do this.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.interfaces.HybridContextListener;

import org.json.JSONObject;

@HyDefine(maintainer = "dev.three", log = "2020年01月02日", desc = "禁止下拉刷新")
@HyResultDefine(resp = {})
@HyParamDefine(param = {

})
public class HybridActionDisablePullToRefresh implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        if (context instanceof HybridContextListener) {
            ((HybridContextListener) context).disablePullToRefresh();
            // Success is reported straight after the call, with nothing to return.
            callback.actionDidFinish(null, null);
        } else {
            // Unlike the dismiss-loading action, a context without the listener is reported as a
            // failure.
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }
}
