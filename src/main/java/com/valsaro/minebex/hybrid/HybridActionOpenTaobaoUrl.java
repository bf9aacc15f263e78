/*
 * Implements a hybrid action that reads a required url and a fallback degradeUrl from the request
 * JSON and hands both to UrlDegradeRouter to open. It launches from the calling Activity, or from
 * the top Activity that AppGlobals reports when the context is not an Activity. The callback gets
 * a failed error with false when url is missing or empty. Otherwise it gets null and true right
 * after the router call, without waiting for the page to open.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.utils.UrlDegradeRouter;

import org.json.JSONException;
import org.json.JSONObject;

@HyDefine(
        desc = "跳转到淘宝页面",
        log = "2020年1月2日",
        maintainer = "ming.zhou"
)
@HyParamDefine(
        param = {
                @ParamsDefine(
                        name = "url",
                        type = "String",
                        desc = "淘宝页面的url",
                        necessary = true
                ),
                @ParamsDefine(
                        name = "degradeUrl",
                        type = "String",
                        desc = "淘宝降级的url",
                        necessary = true
                )
        }
)
@HyResultDefine(
        resp = {

        }
)
public class HybridActionOpenTaobaoUrl implements HybridAction {

    @Override
    public void doAction(JSONObject object, WebView view, Context context, HybridActionCallback callback) {
        // Both values start as null, so a missing key leaves them null. getString throws
        // JSONException for an absent key, and the exception is printed and swallowed, so a
        // missing degradeUrl does not stop url from being opened.
        String url = null;
        String degradeUrl = null;
        try {
            url = object.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            degradeUrl = object.getString("degradeUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The passed context is preferred so the router launches from the page that raised the
        // action; the top Activity is only used when the context is not an Activity.
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = AppGlobals.getTopActivity();
        }
        // TextUtils.isEmpty covers both a null url (key absent) and an empty string (key present
        // but blank).
        if (TextUtils.isEmpty(url)) {
            callback.actionDidFinish(HybridActionError.getFailedError(), false);
        } else {
            UrlDegradeRouter.getInstance().open(activity, url, degradeUrl);
            callback.actionDidFinish(null, true);
        }
    }

    public static void openUrl(Activity activity, String url, String degradeUrl) {
    }
}
