/*
 * Turns web links on the site's own hosts into in-app screens. canHandle accepts a URL whose host
 * is one of three domains or a subdomain of one, or whose host contains a partner domain matched
 * by partnerHostPattern. handle then tries, in order, an embedded ad payload, a martshow page, an
 * item detail page, a group-buy detail page and a moment detail page, and builds a view intent for
 * the first match. Only an Activity context is accepted, and a host matched only by
 * partnerHostPattern gets false from handle.
 */
package com.valsaro.minebex.utils.url;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.IntentHelper;
import com.valsaro.minebex.utils.UriUtils;
import com.valsaro.minebex.utils.ads.AdsHandlerChain;

import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiteUrlHandler extends UrlHandler {
    /**
     * Public and mutable; UrlHandlerChain.openUrl reads both fields to decide which hosts open in
     * the WebView in debug builds.
     */
    public static String partnerHost = "storefront.example";
    /**
     * Used with String.matches, which must match the whole host, hence the leading and trailing
     * .*.
     */
    public static String partnerHostPattern = ".*(warehouse\\.example|grouptour\\.example).*";

    private static final String mainHost = "babyshop.example";
    private static final String secondaryHost = "carrier.example";

    /**
     * Query parameter whose value is parsed as JSON into Ads and passed to AdsHandlerChain before
     * any path pattern is tried.
     */
    private static final String appInfoParam = "beibeiapp_info";

    private static final String martshowPattern = "www\\.babyshop\\.example/martshow/(\\d+).html";
    private static final String detailPattern = "www\\.babyshop\\.example/detail/(\\d+).html(#sid=\\d+)?";
    private static final String tuanDetailPattern = "www\\.babyshop\\.example/tuan/detail/(\\d+).html";

    private static final String momentDetailPattern = "m\\.babyshop\\.example/wego/moment-detail\\.html\\?mid=(\\d+)";

    private static final String eventIdParam = "event_id";
    private static final String midParam = "mid";
    private static final String iidParam = "iid";
    private static final String vidParam = "vid";


    @Override
    public boolean canHandle(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            // A malformed URL throws here and is caught, so canHandle returns false instead of
            // breaking the chain.
            URL requestURL = new URL(url);
            String host = requestURL.getHost();
            return isSiteHost(host) || host.matches(partnerHostPattern);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean handle(String url, final Context context) {
        // Screens are started with a slide-in transition on the activity, so other contexts are
        // refused and the next handler gets a chance.
        if (context == null || !(context instanceof Activity)) {
            return false;
        }
        final Activity activity = (Activity) context;
        Intent intent = null;
        try {
            URL requestURL = new URL(url);
            Uri uri = Uri.parse(url);
            String host = requestURL.getHost();

            if (isSiteHost(host)) {

                // beibeiapp_info
                if (!TextUtils.isEmpty(uri.getQueryParameter(appInfoParam))) {
                    String appInfo = uri.getQueryParameter(appInfoParam);
                    Ads ads = GsonUtils.fromJsonSafe(appInfo, Ads.class);
                    ads.mRawParams = appInfo;
                    return AdsHandlerChain.handle(ads, context);
                }

                Pattern martShowPattern = Pattern.compile(martshowPattern);
                Matcher m = martShowPattern.matcher(url);
                if (m.find()) {
                    intent = UriUtils.buildViewIntent("minebex://brand");
                    m = Pattern.compile(martshowPattern).matcher(url);
                    if (m.find()) {
                        // The numeric id is stored under both event_id and mid. For
                        // .../martshow/123.html#456 this gives event_id=123, mid=123 and iid=456;
                        // a non-numeric fragment is ignored.
                        intent.putExtra(eventIdParam, Integer.valueOf(m.group(1)));
                        intent.putExtra(midParam, Integer.valueOf(m.group(1)));

                        if (!TextUtils.isEmpty(Uri.parse(url).getFragment())) {
                            try {
                                int iid = Integer.parseInt(Uri.parse(url).getFragment());
                                intent.putExtra(iidParam, iid);
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (Pattern.compile(detailPattern).matcher(url).find()) {
                    // 商品详情
                    intent = UriUtils.buildViewIntent("minebex://oversea_item_detail");
                    Pattern pt = Pattern.compile(detailPattern);
                    Matcher m1 = pt.matcher(url);
                    if (m1.find()) {
                        intent.putExtra(iidParam, Integer.valueOf(m1.group(1)));
                        // Group 2 is the optional #sid=NN suffix. For .../detail/55.html#sid=77
                        // the split yields 77 as vid, and 55 becomes iid.
                        if (!TextUtils.isEmpty(m1.group(2))) {
                            intent.putExtra(vidParam, Integer.valueOf(m1.group(2).split("=")[1]));
                        }
                    }
                } else if (Pattern.compile(tuanDetailPattern).matcher(url).find()) {
                    // 团购商品详情
                    intent = UriUtils.buildViewIntent("minebex://tuan_item_detail");
                    Pattern pt = Pattern.compile(tuanDetailPattern);
                    Matcher m2 = pt.matcher(url);
                    if (m2.find()) {
                        intent.putExtra(iidParam, Integer.valueOf(m2.group(1)));
                    }
                } else if (Pattern.compile(momentDetailPattern).matcher(url).find()) {
                    // 动态详情
                    Pattern pt = Pattern.compile(momentDetailPattern);
                    Matcher m3 = pt.matcher(url);
                    if (m3.find()) {
                        // Moment links open through IntentHelper directly and return without
                        // reaching the shared intent launch at the end.
                        IntentHelper.openC2cItemDetail(activity, String.valueOf(m3.group(1)));
                        return true;
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            // An id too large for int, such as /detail/99999999999.html, throws
            // NumberFormatException after the intent was built, so it still opens without the iid
            // extra.
            e.printStackTrace();
        }

        // 即使解析中途出错，已创建的Intent仍会被打开
        if (intent != null) {
            IntentHelper.startActivitySlideIn(activity, intent);
            return true;
        }

        return false;
    }

    private static boolean isSiteHost(String host) {
        return isHostOf(host, mainHost) || isHostOf(host, partnerHost) || isHostOf(host, secondaryHost);
    }

    /**
     * Matches case-insensitively on the exact host or a dotted suffix: m.babyshop.example matches
     * babyshop.example, while xbabyshop.example does not.
     */
    private static boolean isHostOf(String host, String domain) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(domain)) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        String d = domain.toLowerCase(Locale.ROOT);
        return h.equals(d) || h.endsWith("." + d);
    }
}
