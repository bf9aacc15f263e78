/*
 * Returns the client info string built by DeviceInfo as a JSON object, with the network operator
 * name added under "carrier". The string is parsed into a map, extended and serialized again. If
 * any part of that fails, the unmodified info string is sent instead.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.reflect.TypeToken;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.GsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@HyDefine(log = "2020年01月02日", maintainer = "hao.chen", desc = "用户信息")
@HyParamDefine(param = {})
@HyResultDefine(resp = {@ParamsDefine(name = "data", desc = "用户信息", type = "Object", necessary = true)})
public class HybridActionClientInfo implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        String result = DeviceInfo.buildClientInfo(true);
        try {
            // The map is used raw, so any value type can be put into it before it is serialized
            // again.
            HashMap map = (HashMap) GsonUtils.fromJsonType(result, new TypeToken<HashMap<String, String>>() {
            }.getType());
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String carrier = manager.getNetworkOperatorName();
            // A null or empty operator name is stored as "", so the key is present whenever this
            // step succeeds.
            map.put("carrier", TextUtils.isEmpty(carrier) ? "" : carrier);
            result = GsonUtils.toJson(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only text that cannot be parsed as a JSON object leads to the failed error.
        try {
            callback.actionDidFinish(null, new JSONObject(result));
        } catch (JSONException e) {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }
}
