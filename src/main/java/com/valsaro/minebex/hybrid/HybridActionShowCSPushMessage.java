/*
 * Shows a system notification with the page's title and description when the persistent web view
 * activity is not in the foreground, then finishes the action.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.utils.NotificationHelper;
import com.valsaro.minebex.utils.WindowComponentUtils;
import com.valsaro.beifanli.compat.webview.PersistWebViewActivity;

import org.json.JSONObject;

@HyDefine(desc = "显示push消息", log = "2019年12月26日", maintainer = "alex.chen")
@HyParamDefine(param = {
    @ParamsDefine(name = "title", type = "String", necessary = true, desc = "标题"),
    @ParamsDefine(name = "desc", type = "String", necessary = true, desc = "描述")
})
@HyResultDefine(resp = {})
public class HybridActionShowCSPushMessage implements HybridAction {

    // Notification id; the helper below is built with the same value, 591.
    private final static int PUSH_ID = 591;

    @Override
    public void doAction(JSONObject param, WebView view, Context context, HybridActionCallback callback) {

        boolean isForeground = PersistWebViewActivity.isForeground;

        if (!isForeground){

            String title = param.optString("title");
            String desc = param.optString("desc");

            // Both title and desc must be non-empty; otherwise no notification is shown.
            if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc)){
                try {
                    // Tapping the notification opens the activity class named by activeClassName.
                    // Any failure, including a class that cannot be loaded, is caught and the
                    // notification is skipped.
                    Intent msgIntent = new Intent(AppGlobals.application, Class.forName(PersistWebViewActivity.activeClassName));
                    NotificationHelper helper = new NotificationHelper(context, 591);
                    helper.notifyIntent(msgIntent, title, desc, WindowComponentUtils.getIconResId(context));
                } catch (Throwable e) {

                }
            }

        }
        // Finishes with no error and no result on every path, whether or not a notification was
        // shown.
        callback.actionDidFinish(null, null);
    }
}
