/*
 * Routes an ad record to whatever should act on its target string. Handlers are registered by
 * target key in a static map, which is filled through an action invocation the first time routing
 * finds it empty, and each lookup creates a fresh handler by reflection. handleWithCallback first
 * enforces a minimum app version, then reports a click for records with a nonzero rid, then tries
 * the router, and only if the router declines does it fall back to a registered handler. An http
 * target may carry an embedded JSON ad record in a query parameter, and parseAds builds a record
 * from a URI's query parameters.
 */
package com.valsaro.minebex.utils.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.core.MineBexActionManager;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.LogUtils;

public class AdsHandlerChain {

    /**
     * Query parameter name whose value, inside an http target, is decoded from JSON into a
     * replacement Ads record.
     */
    private final static String APP_INFO_KEY = "beibeiapp_info";

    /**
     * Target key to handler class, shared static state with no synchronization. Each class must
     * extend AdsHandler and have an accessible no-arg constructor, because instantiate calls
     * newInstance and casts the result.
     */
    private static ArrayMap<String, Class> handlersByTarget = new ArrayMap<>();

    /**
     * Registering the same target again replaces the earlier class.
     */
    public static void register(String target, Class handlerClass) {
        handlersByTarget.put(target, handlerClass);
    }

    /**
     * Returns a new instance on each call. It returns null for a null class or when reflection
     * throws InstantiationException or IllegalAccessException, while a class that is not an
     * AdsHandler fails the cast instead, and handleWithCallback turns that into false.
     */
    private static AdsHandler instantiate(Class handlerClass) {
        if (null == handlerClass) {
            return null;
        }
        AdsHandler handler = null;
        try {
            handler = (AdsHandler) handlerClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return handler;
    }

    /**
     * Needs a non-null ad, and leaves an empty target untouched. It may rewrite ad.target in
     * place, but only when the package manager resolves a default activity for the view intent
     * built below.
     */
    public static void resolveTarget(Context context, Ads ad) {
        if (TextUtils.isEmpty(ad.target)) {
            return;
        }
        if (ad.target.contains("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(""));
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                ad.target = ad.target.replace("", "");
            }
        }
    }

    /**
     * 有无相应target
     */
    public static boolean handle(Ads ad, Context context) {
        // The target is resolved before routing, so the router and the handler lookup see the
        // rewritten value; calling handleWithCallback directly skips this step.
        resolveTarget(context, ad);
        return handleWithCallback(ad, context, null);
    }


    /**
     * 路由
     * hbrouter -> registered handler
     *
     * @param ad       ad
     * @param context  context
     * @param callBack listener
     * @return has target or not
     */

    public static boolean handleWithCallback(Ads ad, Context context, OnAdsHandlerCallBack callBack) {
        // Any exception here is swallowed, including one from a handler or a failed parse, and the
        // method then returns false without calling either callback.
        try {
            // If the invoked action registers nothing, the map stays empty and this invocation
            // repeats on every routing call.
            if (handlersByTarget.isEmpty()) {
                registerAdsAction();
            }

            String ver = ad.ver;

            if (!TextUtils.isEmpty(ver)) {
                // Example: installed "9.1" against required "10.0" compares 9 with 10 and gives
                // -1. The update prompt is then shown (only with a non-null context) and true is
                // returned, with no click report and no routing.
                if (compareVersion(DeviceInfo.getVersionName(AppGlobals.getApplication()), ver) < 0) {
                    if (context != null) {
                        showUpdate(context);
                    }
                    return true;
                }
            }

            // The click is sent before routing, so it is reported even when no router target or
            // handler is found.
            if (ad.rid != 0) {
                ArrayMap params = new ArrayMap<>();
                params.put("target", ad.target);
                params.put("", ad.rid);
                params.put("", ad.sid);
                params.put("title", ad.title);
                params.put("e_name", ad.e_name);
                params.put("gdesc", ad.mCategoryTitle);
                // attach_id is added only for a nonzero iid, as a decimal string.
                if (ad.iid != 0) {
                    params.put("attach_id", Integer.toString(ad.iid));
                }
                params.put("item_track_data", ad.item_track_data);
                params.putAll(ad.getExtraAnalyseInfos());
                PageTracker.getInstance().sendAdClick(null, null, params);
            }

            String minebexSchemePrefix = ad.target;
            boolean hasTarget = false;

            // A target that already starts with any configured scheme prefix is passed to the
            // router unchanged.
            for (String schemePrefix : MinebexConfig.schemePrefixes) {
                if (minebexSchemePrefix.startsWith(schemePrefix)) {
                    hasTarget = true;
                    break;
                }
            }

            if (!hasTarget) {
                minebexSchemePrefix = "" + ad.target;
            }

            // When the router opens the target, handlers are not consulted and the callback is not
            // invoked.
            boolean execHBRouterAds = HBRouter.open(context, minebexSchemePrefix, ad.getBundle());
            if (execHBRouterAds) {
                LogUtils.info("HBRouter", "" + minebexSchemePrefix);
                return true;
            }

            AdsHandler handler;
            // This tests ad.target, not the router form built above.
            if (ad.target.startsWith("http")) {
                if (ad.target.contains(APP_INFO_KEY)) {
                    Uri linkUri = Uri.parse(ad.target);
                    String appInfoStr = linkUri.getQueryParameter(APP_INFO_KEY);
                    if (!TextUtils.isEmpty(appInfoStr)) {
                        // The local ad is replaced by the decoded record, so the handler receives
                        // the embedded record with its raw JSON kept in mRawParams, and the
                        // handler is looked up by the embedded target.
                        ad = GsonUtils.fromJsonSafe(linkUri.getQueryParameter(APP_INFO_KEY), Ads.class);
                        ad.mRawParams = appInfoStr;
                        handler = instantiate(handlersByTarget.get(ad.target));
                    } else {
                        handler = null;
                    }
                } else {
                    handler = null;
                }

                // For http targets without an embedded record, or with no handler for its target,
                // the target is overwritten with the router form and the handler registered under
                // "http" is used.
                if (null == handler) {
                    ad.target = minebexSchemePrefix;
                    handler = instantiate(handlersByTarget.get("http"));
                }
            } else {
                // Non-http targets need a handler registered under their exact target string.
                handler = instantiate(handlersByTarget.get(ad.target));
            }

            // onHandled runs only after handleAd returns normally; if handleAd throws, the catch
            // below returns false and neither callback runs.
            if (null != handler) {
                handler.handleAd(ad, context);
                if (callBack != null) {
                    callBack.onHandled();
                }
                return true;
            }
            if (callBack != null) {
                callBack.onNotHandled();
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 按点分隔的数字逐段比较版本号（"10.0" 高于 "9.1"），缺少的段按 0 计
     */
    private static int compareVersion(String version, String other) {
        // The loop runs to the longer length and versionPart supplies 0 past the end, so "1.2" and
        // "1.2.0" compare equal.
        String[] parts = version.split("\\."), otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int result = Long.compare(versionPart(parts, i), versionPart(otherParts, i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int index) {
        // Everything from the first non-digit onward is deleted, so "3beta" gives 3 and "rc1"
        // gives 0. A digit run beyond long range makes parseLong throw.
        String digits = index < parts.length ? parts[index].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static void registerAdsAction() {
        MineBexActionManager.invoke("beibeiaction://minebex/register_ads");
    }

    private static void showUpdate(Context context) {
        MineBexActionManager.invoke("beibeiaction://minebex/show_update");
    }


    /**
     * Only handler dispatch calls this: onHandled after handleAd, and onNotHandled when no handler
     * was found. Router success, version gating and exceptions call neither method.
     */
    public interface OnAdsHandlerCallBack {
        void onHandled();

        void onNotHandled();
    }

    /**
     * Returns null when the target parameter is missing or empty. Numeric parameters go straight
     * to parseInt or parseLong, so a non-numeric value throws NumberFormatException to the caller;
     * only the detail branch's iid is first checked with isDigitsOnly.
     */
    public static Ads parseAds(Uri uri) {
        Ads ad = new Ads();
        String targetPrams = uri.getQueryParameter("target");
        if (targetPrams == null || TextUtils.isEmpty(targetPrams)) {
            return null;
        }
        String target = resolveTargetType(uri);
        if (TextUtils.equals(target, "tabs")) {
            ad.target = target;
            // For tabs, the tab name is stored in desc.
            ad.desc = uri.getQueryParameter("tab");
            ad.data = uri.getQueryParameter("data");
        } else if (TextUtils.equals(target, "martshow")) {
            ad.target = target;
            if (!TextUtils.isEmpty(uri.getQueryParameter(""))) {
                ad.data = uri.getQueryParameter("");
            }
            ad.desc = uri.getQueryParameter("mid");
        } else if (TextUtils.equals(target, "detail")) {
            ad.target = target;
            if (!TextUtils.isEmpty(uri.getQueryParameter("")) && TextUtils.isDigitsOnly(uri.getQueryParameter(""))) {
                ad.iid = Integer.parseInt(uri.getQueryParameter(""));
            }
            ad.data = uri.getQueryParameter("data");
            if (!TextUtils.isEmpty(uri.getQueryParameter(""))) {
                ad.sid = Integer.parseInt(uri.getQueryParameter(""));
            } else {
                // The detail branch marks an absent sid with -1, while the generic branch leaves
                // the field at its default.
                ad.sid = -1;
            }
        } else if (TextUtils.equals(target, "")) {
            // Here the target becomes the decoded url parameter instead of the target type.
            ad.target = Uri.decode(uri.getQueryParameter("url"));
            ad.title = uri.getQueryParameter("title");
            ad.desc = uri.getQueryParameter("desc");
        } else {
            // The generic branch copies the target unchanged; absent or empty optional parameters
            // leave the Ads defaults in place.
            ad.target = target;
            ad.desc = uri.getQueryParameter("desc");
            ad.img = uri.getQueryParameter("img");
            ad.mToken = uri.getQueryParameter("token");
            String beginStr = uri.getQueryParameter("begin");
            if (!TextUtils.isEmpty(beginStr)) {
                ad.begin = Long.parseLong(beginStr);
            }
            String endStr = uri.getQueryParameter("end");
            if (!TextUtils.isEmpty(endStr)) {
                ad.end = Long.parseLong(endStr);
            }
            ad.ver = uri.getQueryParameter("");
            String isLoginStr = uri.getQueryParameter("login");
            if (!TextUtils.isEmpty(isLoginStr)) {
                ad.login = Integer.parseInt(isLoginStr);
            }
            ad.data = uri.getQueryParameter("data");
            if (!TextUtils.isEmpty(uri.getQueryParameter("type"))) {
                ad.type = Integer.parseInt(uri.getQueryParameter("type"));
            }
            ad.title = uri.getQueryParameter("title");
            if (!TextUtils.isEmpty(uri.getQueryParameter("mid"))) {
                ad.mid = Integer.parseInt(uri.getQueryParameter("mid"));
            }
            if (!TextUtils.isEmpty(uri.getQueryParameter(""))) {
                ad.iid = Integer.parseInt(uri.getQueryParameter(""));
            }
            if (!TextUtils.isEmpty(uri.getQueryParameter(""))) {
                ad.sid = Integer.parseInt(uri.getQueryParameter(""));
            }
            if (!TextUtils.isEmpty(uri.getQueryParameter(""))) {
                ad.rid = Integer.parseInt(uri.getQueryParameter(""));
            }
            ad.oid = uri.getQueryParameter("");
            String positionStr = uri.getQueryParameter("position");
            if (!TextUtils.isEmpty(positionStr)) {
                ad.position = Integer.parseInt(positionStr);
            }
        }
        return ad;
    }

    /**
     * Returns the raw target parameter, except that "back_shell" is returned when data equals
     * "back_shell" and the target matches the value compared below.
     */
    private static String resolveTargetType(Uri uri) {
        String target = uri.getQueryParameter("target");
        String type = uri.getQueryParameter("data");
        if (TextUtils.equals(target, "") && !TextUtils.isEmpty(type) && TextUtils.equals(type, "back_shell")) {
            return "back_shell";
        }
        return target;
    }

}
