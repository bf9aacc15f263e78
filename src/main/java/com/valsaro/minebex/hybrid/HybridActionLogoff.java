/*
 * Logs the user out when a web page calls it and clears local account data: ads and their cache,
 * two stored preference keys and all IM database data. It then restarts the app at the login route
 * in a fresh task. No path here calls the callback.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.ad.AdsManager;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.im.xmppsdk.db.DBHelper;

import org.json.JSONObject;

/**
 * 注销账户
 */
@HyDefine(desc = "注销账户", log = "2020年1月2日", maintainer = "carol.sun")
@HyParamDefine(param = {
})
@HyResultDefine(resp = {
})
public class HybridActionLogoff implements HybridAction {

    @Override
    public void doAction(JSONObject param, WebView webView, Context context, HybridActionCallback callback) {
        if (context != null) {
            Intent intent;
            try {
                // All cleanup steps share one try block in this order, so an exception in any step
                // skips the rest, including the navigation, and is only printed.
                AccountManager.logout();
                AdsManager.clearAds();
                AdsManager.clearCache();
                PreferenceUtils.removeKey(AppGlobals.context, "key_material_publish_save_data");
                PreferenceUtils.removeKey(AppGlobals.context, "key_kaoshi");
                DBHelper.delectAllIMData(AppGlobals.context);
                intent = new Intent();
                // The target activity class is looked up from a route string through BdUtils, not
                // referenced directly.
                intent.setClass(context, BdUtils.getActivityClass("bfl/user/login"));
                // NEW_TASK together with CLEAR_TASK finishes every activity in the existing task,
                // so Back cannot return to logged-in pages; NEW_TASK also allows starting from a
                // non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
