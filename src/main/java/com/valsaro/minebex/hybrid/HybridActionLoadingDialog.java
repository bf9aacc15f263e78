/*
 * Handles a web page's call by showing an image dialog over the hosting WebViewActivity and
 * scheduling its dismissal on a Handler. The caller is answered as soon as the dialog is shown,
 * not when it closes. If the context is not a WebViewActivity, or no image URL is given, the
 * caller gets an invalid-parameter error and no dialog appears.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.compat.dialog.GotoWebviewLoadingDialog;
import com.valsaro.beifanli.compat.webview.WebViewActivity;

import org.json.JSONObject;

/**
 * Shows an image dialog for a given time, then dismisses it.
 */
@HyDefine(desc = "打开美团弹窗", log = "2020年04月30日", maintainer = "alice.chen")
@HyParamDefine(param = {
        @ParamsDefine(desc = "背景图片", name = "dialogImgUrl", type = "String", necessary = true),
        @ParamsDefine(desc = "显示时间", name = "showTime", type = "Int", necessary = false),
        @ParamsDefine(desc = "图片宽", name = "width", type = "Int", necessary = false),
        @ParamsDefine(desc = "图片高", name = "height", type = "Int", necessary = false),
})
@HyResultDefine(resp = {})
public class HybridActionLoadingDialog implements HybridAction {
    private static final String TAG = "HybridActionShowMallToo";
    // Holds the host activity so that the delayed dismiss task can still reach it after doAction
    // has returned; each call that passes the type check overwrites it.
    private WebViewActivity mWebViewActivity;

    @Override
    public void doAction(JSONObject param, WebView webView, Context context, final HybridActionCallback callback) {
        if (context instanceof WebViewActivity) {
            mWebViewActivity = (WebViewActivity) context;
        } else {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("调用失败"), null);
            return;
        }

        String imgUrl = param.optString("dialogImgUrl");
        // optInt returns 0 for a missing or non-numeric key, so 0 means "not given" for all three
        // numbers; width and height of 0 are passed to the dialog unchanged.
        int showTime = param.optInt("showTime");
        int width = param.optInt("width");
        int height = param.optInt("height");
        // An absent or zero display time falls back to 4 seconds, so the dialog is dismissed after
        // 4 * 1000 = 4000 ms; a caller cannot ask for 0.
        if (showTime == 0) {
            showTime = 4;
        }

        if (!TextUtils.isEmpty(imgUrl)) {
            GotoWebviewLoadingDialog loadingDialog = new GotoWebviewLoadingDialog(mWebViewActivity, imgUrl, width, height);
            // The Handler created below binds to the calling thread's Looper, so this code must
            // run on a thread that has one, normally the main thread, or the constructor throws.
            BdUtils.showDialog(mWebViewActivity, loadingDialog);
            // showTime is given in seconds
            new Handler().postDelayed(() -> BdUtils.dismissDialog(mWebViewActivity, loadingDialog), showTime * 1000);
            // Success is reported with true right away; the dismissal happens later on its own and
            // is not reported to the caller.
            callback.actionDidFinish(null, true);
        } else {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("参数错误"), null);
        }
    }
}
