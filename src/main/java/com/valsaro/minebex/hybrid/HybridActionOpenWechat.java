/*
 * Launches the messaging app through its open SDK, building the API object with the app id that
 * ShareConfig supplies. It reports true on success, or a failed error when openWXApp returns
 * false. The request JSON is not read.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.minebex.common.share.util.ShareConfig;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

@HyDefine(desc = "打开微信",
        log = "2020年1月2日",
        maintainer = "ming.zhou")
@HyParamDefine(
        param = {

        }
)
@HyResultDefine(
        resp = {
                @ParamsDefine(
                        name = "data",
                        type = "Boolean",
                        desc = "打开微信是否成功",
                        necessary = true
                )
        }
)
public class HybridActionOpenWechat implements HybridAction {

    @Override
    public void doAction(JSONObject object, WebView view, Context context, HybridActionCallback callback) {
        // A new API instance is created on every call.
        IWXAPI api = WXAPIFactory.createWXAPI(context, ShareConfig.get().getWxAppId());
        boolean success = api.openWXApp();
        // The boolean from openWXApp alone decides the result; the page receives true as data, not
        // an object.
        if (success) {
            callback.actionDidFinish(null, true);
        } else {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }
}
