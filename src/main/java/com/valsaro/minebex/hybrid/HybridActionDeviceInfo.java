/*
 * Tells the page what kind of network the device is on by putting a "wifi" field in a JSON result.
 * Whatever DeviceInfo.getNetworkType returns is collapsed to "wifi" or "wwan". The callback always
 * completes without an error.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.utils.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

@HyDefine(maintainer = "dev.four", log = "2020年08月24日", desc = "获取设备信息")
@HyResultDefine(resp = {@ParamsDefine(name = "data", necessary = true, type = "Object", desc = "设备信息")
})
@HyParamDefine(param = {

})
public class HybridActionDeviceInfo implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        JSONObject result = new JSONObject();
        try {
            String netType = DeviceInfo.getNetworkType();
            // An empty type is stored as returned, and org.json's put with a null value leaves the
            // key absent.
            if (!TextUtils.isEmpty(netType)) {
                // The comparison is exact and case-sensitive: "WIFI" becomes "wifi", and any other
                // non-empty value, such as "4G", becomes "wwan".
                if(TextUtils.equals(netType,"WIFI")){
                    netType = "wifi";
                }else{
                    netType = "wwan";
                }
            }
            result.put("wifi", netType);
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, so this just logs and the
            // callback below still runs.
            e.printStackTrace();
        }
        //返回结果
        callback.actionDidFinish(null, result);
    }
}
