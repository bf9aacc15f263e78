/*
 * Shows a ConfirmGoTaoBaoDialog and turns the user's choice into the hybrid callback result. The
 * Context must be a live Activity; otherwise the callback fails at once and no dialog is built.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.beifanli.base.dialog.ConfirmGoTaoBaoDialog;
import com.valsaro.beifanli.base.utils.BdUtils;

import org.json.JSONObject;

@HyDefine(desc = "请求淘宝授权", log = "2020年1月2日", maintainer = "ping.sun")
@HyParamDefine(param = {
})
@HyResultDefine(resp = {
})
public class HybridActionRequestTaobaoPermission implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, final HybridActionCallback callback) {
        // 检查context安全
        if (context == null || !(context instanceof Activity) || BdUtils.isActivityDead(((Activity) context))) {
            // Returning early here keeps the dialog from being created on a null host, a
            // non-Activity Context or a dead Activity.
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
            return;
        }
        ConfirmGoTaoBaoDialog dialog = new ConfirmGoTaoBaoDialog(context);
        // The callback is completed later from the dialog's listener rather than from doAction
        // itself, so it finishes only once the user confirms or cancels.
        dialog.setConfirmStatus(new ConfirmGoTaoBaoDialog.IConfirmStatus() {
            // Confirming completes the callback with no error and the value true as its result.
            @Override
            public void onStatusConfirmed() {
                // 成功回调Success
                // 淘宝授权成功
                callback.actionDidFinish(null, true);
            }

            @Override
            public void onStatusCancelled() {
                // 失败回调Failed
                callback.actionDidFinish(HybridActionError.getFailedError(), null);
            }
        });
        dialog.show();
    }
}
