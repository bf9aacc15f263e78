/*
 * Answers which of the requested permission names are granted, as a JSON object keyed by each name
 * with an integer status. Only "notification" gets a real value: 3 when either BdUtils check
 * holds, otherwise 1 or 0 from PushStatusUtils.a. Every other name maps to -1.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.PushStatusUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@HyDefine(desc = "权限获取", log = "2020年05月11日", maintainer = "dev.three")
@HyParamDefine(param = {
        @ParamsDefine(name = "authorizations", type = "Array", necessary = true, desc = "判断的权限参数"),
})
@HyResultDefine(resp = {
})
public class HybridActionCheckAuthorizations implements HybridAction {
    private static String AUTHORIZATIONS_NOTIFICATION = "notification";
    private static String AUTHORIZATIONS_PHOTO = "photo";
    private static String AUTHORIZATIONS_CAMERA = "camera";
    private static String AUTHORIZATIONS_LOCATION = "location";

    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridActionCallback callback) {
        JSONArray authorizationsArray = hybridParam.optJSONArray("authorizations");
        if (authorizationsArray == null) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("authorizations"), null);
            return;
        }

        JSONObject authorizations = new JSONObject();

        // statusCode is reassigned for every entry, so no value carries over from one name to the
        // next.
        int statusCode = -1;
        for (int i = 0; i < authorizationsArray.length(); i++) {
            String tempauthorization = authorizationsArray.optString(i);
            // The match is case-sensitive, so "Notification" falls to the -1 branch.
            if (AUTHORIZATIONS_NOTIFICATION.equals(tempauthorization)) {
                if (BdUtils.isVivoChannel() || BdUtils.isOppoChannel()) {
                    statusCode = 3;
                } else {
                    statusCode = PushStatusUtils.isPushOpen(AppGlobals.getApplication()) ? 1 : 0;
                }
            } else {
                statusCode = -1;
            }
            try {
                // A name repeated in the array overwrites its earlier key, so the object can have
                // fewer keys than the array has entries. Example: ["notification", "camera"] gives
                // {"notification": 1, "camera": -1} when PushStatusUtils.a is true and neither
                // BdUtils check holds.
                authorizations.put(tempauthorization, statusCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.actionDidFinish(null, authorizations);
    }
}
