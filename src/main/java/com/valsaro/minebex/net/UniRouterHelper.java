package com.valsaro.minebex.net;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.analyse.DelegatingXLogReporter;
import com.valsaro.minebex.utils.GsonUtils;

public final class UniRouterHelper {
    public static final String TAG = "RouterNetInterceptor";
    public static final String ACTION_KEY = "uni_router_action";

    private UniRouterHelper() {

    }

    public static void route(Context context, String json) {
        if (context == null || TextUtils.isEmpty(json)) return;

        String action = extractAction(json);
        openUrl(context, action);
    }

    private static String extractAction(String response) {
        String action = "";
        // The inner catch reports parse exceptions through DelegatingXLogReporter, and the outer
        // one also swallows Errors. Any failure therefore yields an empty action, and openUrl then
        // returns without navigating.
        try {
            try {
                UniActionModel actionModel = GsonUtils.fromJson(response, UniActionModel.class);
                if (actionModel != null && !TextUtils.isEmpty(actionModel.mUniRouterAction)) {
                    action = actionModel.mUniRouterAction;
                }
            } catch (Exception e) {
                DelegatingXLogReporter.getInstance().report(TAG, "getActionJson(String response) method ; e:" + e.toString());
                e.printStackTrace();
                return "";
            }
        } catch (Throwable e) {
            return "";
        }
        return action;
    }

    private static void openUrl(Context context, String iUrl) {
        if (TextUtils.isEmpty(iUrl)) return;
        if (iUrl.startsWith("beibeiaction://")) {
            HBRouter.open(context, iUrl);
            return;
        }
        boolean schemeHit = false;
        String[] schemePrefixes = MinebexConfig.schemePrefixes;
        for (int i = 0; i < schemePrefixes.length; i++) {
            if (iUrl.startsWith(schemePrefixes[i])) {
                schemeHit = true;
                break;
            }
        }
        // A link that matches none of MinebexConfig.schemePrefixes gets HBRouter.URL_SCHEME plus
        // :// in front, so whether it then counts as http depends on that scheme.
        if (!schemeHit) {
            iUrl = HBRouter.URL_SCHEME + "://" + iUrl;
        }
        if (iUrl.startsWith("http")) {
            Intent it = new Intent();
            it.setClass(context, HBRouter.getActivityName(HBRouter.URL_SCHEME + "://bb/base/webview"));
            it.putExtra("url", iUrl);
            // NEW_TASK is needed because the context passed in may not be an Activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } else {
            HBRouter.open(context, iUrl);
        }
    }
}
