/*
 * Sets the center of a BaseActivity's title bar from the page, either as a logo loaded from an
 * image URL or as a text title.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import org.json.JSONObject;

@HyDefine(
        desc = "设置页面标题",
        log = "2020年01月02日",
        maintainer = "dev.two"
)
@HyParamDefine(param = {
        @ParamsDefine(
                name = "title",
                type = "String",
                necessary = false,
                desc = "标题"),
        @ParamsDefine(
                name = "image",
                type = "String",
                necessary = false,
                desc = "图片地址")

})
@HyResultDefine(resp = {

})
public class HybridActionChangeTitle implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridActionCallback callback) {
        // optString returns an empty string for a missing key, so the isEmpty checks below treat
        // absent and blank values alike.
        String title = hybridParam.optString("title");
        String image = hybridParam.optString("image");
        if (context instanceof BaseActivity) {
            // image wins over title, so if both are sent only the logo is set. Example: {title:
            // "A", image: "u"} calls addCenterLogoByUrl("u") and ignores "A".
            if (!TextUtils.isEmpty(image)) {
                ((BaseActivity) context).addCenterLogoByUrl(image);
                callback.actionDidFinish(null, null);
            } else if (!TextUtils.isEmpty(title)) {
                ((BaseActivity) context).setCenterTitle(title);
                callback.actionDidFinish(null, null);
            } else {
                // Neither value was given, and the error names both parameters.
                callback.actionDidFinish(HybridActionError.getInvalidParamError("title or image"), null);
            }
        } else {
            // A context that is not a BaseActivity reports a generic failure and nothing is
            // changed.
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }
}
