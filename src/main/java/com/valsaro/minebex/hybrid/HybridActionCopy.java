/*
 * Copies the "data" string from the page to the system clipboard, trimmed of surrounding
 * whitespace, and reports true.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.ClipboardManager;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import org.json.JSONObject;

@HyDefine(log = "2020年01月02日", maintainer = "hao.chen", desc = "拷贝到剪切板")
@HyParamDefine(param = {
        @ParamsDefine(name = "data", desc = "数据", type = "String", necessary = true)
})
@HyResultDefine(resp = {@ParamsDefine(name = "data", desc = "操作结果", type = "Boolean", necessary = true)})
public class HybridActionCopy implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        try {
            // A missing key or null params throws, and the catch reports it as an invalid-param
            // error for "data".
            String data = params.getString("data");
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // If no clipboard service is returned, the copy is skipped but the action still
            // reports true.
            if (cmb != null) {
                cmb.setText(data.trim());
            }
            callback.actionDidFinish(null, true);
        } catch (Exception e) {
            // Any failure here, including one from the clipboard itself, is reported as a bad
            // "data" parameter.
            callback.actionDidFinish(HybridActionError.getInvalidParamError("data"), null);
        }
    }
}
