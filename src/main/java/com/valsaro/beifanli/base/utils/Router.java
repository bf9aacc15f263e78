/*
 * The app's one entry for opening a target: a route ("bfl/user/setting"), an app-scheme URL
 * ("beifanli://bfl/user/profile_edit"), a beibeiaction:// URI or an http(s) link. The router is
 * tried first; what it does not know goes to UrlHandlerChain, which opens web links in the web view.
 * The other names are the same call under the names the screens use.
 */
package com.valsaro.beifanli.base.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.utils.ads.AdsHandlerChain;
import com.valsaro.minebex.utils.url.UrlHandlerChain;

public final class Router {

    private Router() {
    }

    public static boolean open(Context context, String url) {
        return open(context, url, null);
    }

    public static boolean open(Context context, String url, Bundle extras) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        if (HBRouter.open(context, url, extras)) {
            return true;
        }
        return UrlHandlerChain.getInstance().openUrl(url, context);
    }

    public static boolean openUrl(Context context, String url) {
        return open(context, url, null);
    }

    public static boolean openTarget(Context context, String target) {
        return open(context, target, null);
    }

    public static boolean handleUrl(Context context, String url) {
        return open(context, url, null);
    }

    public static boolean navigate(Context context, String target) {
        return open(context, target, null);
    }

    public static boolean openRouterOrUrl(Context context, String target) {
        return open(context, target, null);
    }

    public static boolean openRouterOrUrl(Context context, String target, Bundle extras) {
        return open(context, target, extras);
    }

    public static boolean openWithBundle(Context context, String route, Bundle extras) {
        return open(context, route, extras);
    }

    public static boolean openWithExtras(Context context, String route, Bundle extras) {
        return open(context, route, extras);
    }

    public static boolean openRoute(Context context, String route, Bundle extras) {
        return open(context, route, extras);
    }

    public static boolean navigateWithBundle(Context context, String route, Bundle extras) {
        return open(context, route, extras);
    }

    /** A product target carrying the item's platform and id, which the detail screen reads. */
    public static boolean navigateToProduct(Context context, String target, String platformSource, String itemId) {
        Bundle extras = new Bundle();
        extras.putString("platformSource", platformSource);
        extras.putString("itemId", itemId);
        return open(context, target, extras);
    }

    public static boolean openBuyLink(Context context, String clickUrl, String platformSource, String itemId) {
        return navigateToProduct(context, clickUrl, platformSource, itemId);
    }

    /** An ad goes through the ads handler chain, then as a plain target. */
    public static boolean openAd(Context context, Ads ad) {
        if (context == null || ad == null) {
            return false;
        }
        return AdsHandlerChain.handle(ad, context) || open(context, ad.target, ad.getBundle());
    }

    public static boolean open(Context context, Ads ad) {
        return openAd(context, ad);
    }

    public static boolean openAds(Context context, Ads ad) {
        return openAd(context, ad);
    }

    public static boolean navigateToAd(Context context, Ads ad) {
        return openAd(context, ad);
    }
}
