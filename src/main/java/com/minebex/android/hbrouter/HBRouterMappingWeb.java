/*
 * Routes of the web screens: the app's web view, the life-services web view, and the privacy policy and user agreement pages.
 */
package com.minebex.android.hbrouter;

import com.minebex.android.hbrouter.action.IRouter;
import com.minebex.android.hbrouter.annotations.Mapping;
import com.valsaro.beifanli.compat.webview.LifeWebActivity;
import com.valsaro.beifanli.compat.webview.WebViewActivity;
import com.valsaro.minebex.privacy.activity.PrivacyWebViewActivity;

@Mapping(name = "default")
public final class HBRouterMappingWeb implements IRouter {
    /**
     * No route in this table needs login.
     */
    public static final void map() {
        HBExtraTypes extraTypes1 = new HBExtraTypes();
        extraTypes1.setTransfer(null);
        // HBRouter.open falls back to this route when the URL is empty but the bundle carries
        // "url". That bundle is merged into the extras, so the page address arrives as the "url"
        // extra.
        HBRouter.map("bb/base/webview", WebViewActivity.class, extraTypes1, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes2 = new HBExtraTypes();
        extraTypes2.setTransfer(null);
        HBRouter.map("bfl/life/tuanyou", LifeWebActivity.class, extraTypes2, false, "4.2.0", true, "", "");
        HBExtraTypes extraTypes3 = new HBExtraTypes();
        extraTypes3.setTransfer(null);
        // Both policy paths share one HBExtraTypes and one activity. The intents they produce
        // differ only in router_target and any query extras.
        HBRouter.map("hb/base/privacy_policy", PrivacyWebViewActivity.class, extraTypes3, false, "4.2.0", true, "", "");
        HBRouter.map("hb/base/user_agreement", PrivacyWebViewActivity.class, extraTypes3, false, "4.2.0", true, "", "");
        HBRouter.sort();
    }

    public static final void mapAction() {
    }
}
