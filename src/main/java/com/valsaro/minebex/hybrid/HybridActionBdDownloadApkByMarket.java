/*
 * Tries to open the phone's app market when the device maker matches one of the brand constants
 * and the page has not excluded that brand in rejectMarket. The data is true only when
 * MarketHelper reports that the market opened, and false for excluded brands, failed launches and
 * unlisted makers. No error is ever sent.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.calnerex.beidai.helper.MarketHelper;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import org.json.JSONObject;

/**
 * 请求下载App（通过应用市场）
 */
@HyDefine(desc = "通过应用市场下载贝贷", maintainer = "", log = "")
@HyParamDefine(param = {
        @ParamsDefine(name = "rejectMarket", type = "String", desc = "应用市场黑名单", necessary = false),
})
@HyResultDefine(resp = {
        @ParamsDefine(name = "data", type = "Boolean", desc = "", necessary = true)
})
public class HybridActionBdDownloadApkByMarket implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        // A null params leaves rejectMarket a non-null string, so the contains checks below need
        // no null guard.
        String rejectMarket = "";
        if (params != null) {
            rejectMarket = params.optString("rejectMarket", "");
        }

        // The manufacturer match is case-insensitive, but the rejectMarket check is a
        // case-sensitive substring test. On an OPPO device, "vivo,OPPO" skips the launch while
        // "oppo" does not.
        String manufacturer = Build.MANUFACTURER;

        // Branches are tried in order and the first brand that matches the manufacturer decides
        // the result.
        if (BAR_VIVO.equalsIgnoreCase(manufacturer)) {
            // Short-circuiting means the market is only launched when the brand is not excluded.
            if (!rejectMarket.contains(BAR_VIVO) && MarketHelper.launchMarket(context, "")) {
                callback.actionDidFinish(null, true);
            } else {
                callback.actionDidFinish(null, false);
            }
        } else if (BAR_FLYME.equalsIgnoreCase(manufacturer)) {
            if (!rejectMarket.contains(BAR_FLYME) && MarketHelper.launchMarket(context, "")) {
                callback.actionDidFinish(null, true);
            } else {
                callback.actionDidFinish(null, false);
            }
        } else if (BAR_360.equalsIgnoreCase(manufacturer)) {
            if (!rejectMarket.contains(BAR_360) && MarketHelper.launchMarket(context, "")) {
                callback.actionDidFinish(null, true);
            } else {
                callback.actionDidFinish(null, false);
            }
        } else if (BAR_HUAWEI.equalsIgnoreCase(manufacturer)) {
            if (!rejectMarket.contains(BAR_HUAWEI) && MarketHelper.launchMarket(context, "")) {
                callback.actionDidFinish(null, true);
            } else {
                callback.actionDidFinish(null, false);
            }
        } else if (BAR_OPPO.equalsIgnoreCase(manufacturer)) {
            if (!rejectMarket.contains(BAR_OPPO) && MarketHelper.launchMarket(context, "")) {
                callback.actionDidFinish(null, true);
            } else {
                callback.actionDidFinish(null, false);
            }
        } else if (BAR_LENOVO.equalsIgnoreCase(manufacturer)) {
            if (!rejectMarket.contains(BAR_LENOVO) && MarketHelper.launchMarket(context, "")) {
                callback.actionDidFinish(null, true);
            } else {
                callback.actionDidFinish(null, false);
            }
        } else if (BAR_HISENSE.equalsIgnoreCase(manufacturer)) {
            if (!rejectMarket.contains(BAR_HISENSE) && MarketHelper.launchMarket(context, "")) {
                callback.actionDidFinish(null, true);
            } else {
                callback.actionDidFinish(null, false);
            }
        } else {
            // Makers that match none of the constants get false without any launch attempt.
            callback.actionDidFinish(null, false);
        }

    }

    // Brand names compared with Build.MANUFACTURER and searched for in rejectMarket.
    private static final String BAR_VIVO = "vivo";
    private static final String BAR_FLYME = "";
    private static final String BAR_360 = "360";
    private static final String BAR_HUAWEI = "";
    private static final String BAR_OPPO = "OPPO";
    private static final String BAR_LENOVO = "LENOVO";
    private static final String BAR_HISENSE = "";
}
