/*
 * Shows a two-button decision dialog for a web page and reports which button was pressed. The
 * title is required and the confirm label gets a default when missing. The callback receives ok or
 * cancel as its result, and the dialog is dismissed right after reporting.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.dialog.DecisionDialog;
import com.valsaro.beifanli.base.utils.BdUtils;

import org.json.JSONObject;

/**
 * alert弹窗
 * Date: 2020-01-15
 */
@HyDefine(
        maintainer = "lei.sun",
        desc = "alert弹窗",
        log = "2020年01月15日"
)
@HyParamDefine(
        param = {
                @ParamsDefine(name = "title", type = "String", necessary = true, desc = "alert的title"),
                @ParamsDefine(name = "message", type = "String", necessary = false, desc = "alert的message"),
                @ParamsDefine(name = "okTitle", type = "String", necessary = false, desc = "确认按钮title，默认为确定"),
                @ParamsDefine(name = "cancelTitle", type = "String", necessary = false, desc = "取消按钮的title，如果为空，不显示取消按钮"),
        }
)
@HyResultDefine(
        resp = @ParamsDefine(
                name = "data", type = "String", necessary = true, desc = "点击按钮（ok|cancel)）"
        )
)
public class HybridActionAlert implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context,  final HybridActionCallback callback) {

        // When the context is an Activity that isActivityDead reports as dead, nothing is shown
        // and the callback is never invoked.
        if (context != null && context instanceof Activity) {
            if (BdUtils.isActivityDead((Activity) context)) {
                return;
            }
        }

        String title = params.optString("title");
        // An empty or missing title is rejected with an invalid-parameter error before any dialog
        // is created.
        if (TextUtils.isEmpty(title)) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("title"), null);
            return;
        }

        String message = params.optString("message");
        String okTitle = params.optString("okTitle");
        // cancelTitle is passed to the dialog unchanged, even when empty.
        String cancelTitle = params.optString("cancelTitle");

        // An empty okTitle falls back to the fixed confirm label, so the confirm button always has
        // text.
        if (TextUtils.isEmpty(okTitle))
            okTitle = "确定";


        //显示alert
        DecisionDialog decisionDialog = new DecisionDialog(context, title, message, cancelTitle, okTitle,
                new DecisionDialog.DecisionListener() {
                    @Override
                    public void onCancel(DecisionDialog dialog) {
                        // The page is told the choice before the dialog is dismissed; each press
                        // reports once.
                        callback.actionDidFinish(null, "cancel");
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DecisionDialog dialog) {
                        callback.actionDidFinish(null, "ok");
                        dialog.dismiss();
                    }
                });
        decisionDialog.show();
    }

}
