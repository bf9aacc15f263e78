/*
 * Web-page action that returns the router string of the most recent page recorded by
 * PageSessionTracker, with no error and no use of the request parameters.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageSessionTracker;

import org.json.JSONObject;

public class HybridActionGetLastPageRouter implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView view, Context context, HybridActionCallback callback) {
        PageInfo last = PageSessionTracker.getInstance().getLastRecentPage();
        // When no recent page is recorded, the caller still gets a reply, with no router.
        if (last != null) {
            callback.actionDidFinish(null, last.router);
        } else {
            callback.actionDidFinish(null, null);
        }
    }
}
