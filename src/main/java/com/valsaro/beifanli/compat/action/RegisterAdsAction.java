/*
 * The ads chain's handlers (beibeiaction://minebex/register_ads), asked for before the chain's
 * first ad: an ad whose target is a web link opens that page in the web view.
 */
package com.valsaro.beifanli.compat.action;

import android.content.Context;
import android.os.Bundle;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.core.AbstractAction;
import com.valsaro.minebex.utils.ads.AdsHandler;
import com.valsaro.minebex.utils.ads.AdsHandlerChain;

public class RegisterAdsAction extends AbstractAction<Void> {
    @Override
    public Object action() {
        AdsHandlerChain.register("http", WebAdsHandler.class);
        return null;
    }

    public static class WebAdsHandler extends AdsHandler {
        @Override
        public void handleAd(Ads adsData, Context context) {
            Bundle bundle = adsData.getBundle();
            bundle.putString("url", adsData.target);
            HBRouter.open(context, HBRouter.URL_SCHEME + "://bb/base/webview", bundle);
        }
    }
}
