/*
 * Shows or hides the host screen's right-side menu group from the page's "show" value. It acts
 * only when the context implements HybridContextListener and the key is present.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.interfaces.HybridContextListener;

import org.json.JSONObject;

/**
 * 设置 右侧按钮是否显示
 */
public class HybridActionToggleNavigatorRightButton implements HybridAction {

    @Override
    public void doAction(final JSONObject params, WebView webView, final Context context, final HybridActionCallback callback) {
        if (context instanceof HybridContextListener) {
            Object showGroup = params.opt("show");
            // opt returns null for a missing key, so a call without "show" leaves the menu as it
            // is.
            if (showGroup != null) {
                ((HybridContextListener) context).setMenuGroupVisible(params.optBoolean("show"));
            }
        }
    }

}
