/*
 * Decides where a URL opened in the app goes. dispatchUrl tries the router first, then a fixed
 * list of built-in UrlHandlers, then handlers supplied by registered UrlProcessors. Last, it
 * parses the app's own schemes as ads. openUrl adds a WebView fallback for http(s) links that no
 * step took. The singleton is reached through getInstance, which collects processors from
 * MineBexActionManager when none are held yet.
 */
package com.valsaro.minebex.utils.url;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.AppConfig;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.core.MineBexActionManager;
import com.valsaro.minebex.utils.IntentHelper;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.ads.AdsHandlerChain;

import java.util.ArrayList;
import java.util.List;

public class UrlHandlerChain {

    /**
     * Created eagerly; getInstance fills the processors lazily, and the first handleWithHandlers
     * call fills the built-in handlers.
     */
    private static UrlHandlerChain instance = new UrlHandlerChain();
    private List<UrlProcessor> processors = new ArrayList<>();
    private List<UrlHandler> handlers = new ArrayList<>();


    public boolean dispatchUrl(String url, Context context, WebView webView, Handler showShareHandler) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Any Throwable from the router, a handler or a processor is caught, so a bad URL returns
        // false instead of crashing the caller.
        try {
            if (HBRouter.open(context, url)) {
                LogUtils.info("HBRouter", "Hit Directly Open url = " + url);
                return true;
            }

            boolean result = handleWithHandlers(url, context);
            if (result) {
                return true;
            }

            result = handleWithProcessors(url, context, webView, showShareHandler);
            if (result) {
                return true;
            }

            Uri uri = Uri.parse(url);
            // Links whose scheme is minebex or the configured app name are parsed into Ads from
            // the Uri and passed to AdsHandlerChain.
            if (TextUtils.equals(uri.getScheme(), "minebex") || TextUtils.equals(uri.getScheme(), AppConfig.appName)) {
                Ads ads = AdsHandlerChain.parseAds(uri);
                return AdsHandlerChain.handle(ads, context);
            }
            return false;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    // 内置的Handler
    private boolean handleWithHandlers(String url, Context context) {
        // The list is filled once, and its order matters. The first handler whose canHandle and
        // handle both return true ends the search; a handler that returns false from handle lets
        // the next one try.
        if (handlers.isEmpty()) {
            handlers.add(new SiteUrlHandler());
            handlers.add(new IntentUrlHandler());
            handlers.add(new ExtraUrlHandler());
            handlers.add(new QqUrlHandler());
            handlers.add(new FallbackUrlHandler());
        }
        for (UrlHandler handler : handlers) {
            if (handler.canHandle(url)) {
                if (handler.handle(url, context)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 由注册的UrlProcessor提供的Handler
    private boolean handleWithProcessors(String url, Context context, WebView webView, Handler showShareHandler) {
        // Rebuilt on every call so each processor can create handlers bound to the current WebView
        // and share Handler, which are null when called from openUrl.
        List<UrlHandler> handlers = new ArrayList<>();
        for (UrlProcessor dispatcher : processors) {
            List<UrlHandler> results = dispatcher.getHandlers(context, webView, showShareHandler);
            handlers.addAll(results);
        }
        for (UrlHandler handler : handlers) {
            if (handler.canHandle(url)) {
                if (handler.handle(url, context)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 先分发Url，未被处理的http(s)链接用WebView打开
     */
    public boolean openUrl(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // No WebView or share Handler exists here, so processor handlers receive null for both.
        boolean result = dispatchUrl(url, context, null, null);
        if (!result) {
            try {
                // In debug builds a URL without a host makes getHost return null; the resulting
                // exception is swallowed, leaving result false.
                Uri uri = Uri.parse(url);
                if (TextUtils.equals(uri.getScheme(), "http") || TextUtils.equals(uri.getScheme(), "https")) {
                    // Debug builds open only the listed site and staging hosts in the WebView,
                    // using substring checks; release builds open any http(s) link.
                    if (AppConfig.debugEnabled) {
                        if (uri.getHost().contains("babyshop.example") ||
                                uri.getHost().contains("dealsite.example") ||
                                uri.getHost().contains("parenting.example") ||
                                uri.getHost().contains("carrier.example") ||
                                uri.getHost().contains("staging.babyshop-cn.example") ||
                                uri.getHost().contains("staging-dev.babyshop-cn.example") ||
                                uri.getHost().contains(SiteUrlHandler.partnerHost) ||
                                uri.getHost().matches(SiteUrlHandler.partnerHostPattern)) {
                            Intent intent = IntentHelper.getWebviewIntent(context);
                            intent.putExtra("url", url);
                            context.startActivity(intent);
                            result = true;
                        }
                    } else {
                        Intent intent = IntentHelper.getWebviewIntent(context);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                        result = true;
                    }
                }
            } catch (Exception e) {
            }
        }

        return result;
    }


    /**
     * 首次获取时从BeiBeiActionManager收集已注册的UrlProcessor
     */
    public static UrlHandlerChain getInstance() {
        // Collection repeats on each call while no processor is registered, and objects that are
        // not UrlProcessor are skipped.
        if (instance.processors.isEmpty()) {
            for (Object o : MineBexActionManager.collectResults("beibeiaction://minebex/register_url")) {
                if (o instanceof UrlProcessor) {
                    instance.processors.add((UrlProcessor) o);
                }
            }
        }
        return instance;
    }

    public interface UrlProcessor {
        List<UrlHandler> getHandlers(final Context context, final WebView webView, final Handler showShareHandler);
    }

}
