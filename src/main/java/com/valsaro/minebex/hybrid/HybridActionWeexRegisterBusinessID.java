/*
 * Records the business id sent by the front end as the "biz_id" extra parameter of the page that
 * PageSessionTracker currently holds. It then reports success.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import org.json.JSONObject;

@HyDefine(desc = "前端设置业务id",
        maintainer = "sam.carter",
        log = "2018年11月8日")
@HyParamDefine(param = {
        @ParamsDefine(name = "id", type = "String", necessary = true, desc = "注册的Biz_id"),})
@HyResultDefine(resp = {
})
public class HybridActionWeexRegisterBusinessID implements HybridAction {
    @Override
    public void doAction(JSONObject jsonObject, WebView webView, Context context, HybridActionCallback hybridActionCallback) {
        String bizID = "";
        String url = "";
        if (null != jsonObject) {
            try {
                bizID = jsonObject.optString("id");
                url = jsonObject.optString("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This runs even when the request is null or has no "id". In that case biz_id becomes ""
        // and replaces any id set before.
        PageSessionTracker.getInstance().getCurrentPage().params.put("biz_id", bizID);
        // Always reports success, with no error and no result.
        hybridActionCallback.actionDidFinish(null, null);
    }
}
