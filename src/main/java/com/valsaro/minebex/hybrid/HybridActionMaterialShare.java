/*
 * Opens a material share dialog from a web page and passes it the image list, copy texts, benefit
 * info, tracking fields and an optional video string. The callback goes to the dialog too, while
 * the action itself reports success with true right after showing it. A null context or a missing
 * imgs array returns without answering. Any exception while reading the parameters or building the
 * dialog is reported as an invalid-parameter error on "data".
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.compat.dialog.MaterialShareDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 素材圈分享弹框
 */
@HyDefine(desc = "素材圈分享弹框", log = "2020年1月2日", maintainer = "carol.sun")
@HyParamDefine(param = {
        @ParamsDefine(desc = "生成weex动态图片所需的参数", name = "weexSource", type = "Object", necessary = false),
        @ParamsDefine(desc = "生成weex动态图片所需的参数", name = "weexData", type = "Object", necessary = false),
        @ParamsDefine(desc = "分享的图片数组", name = "imgs", type = "Array", necessary = true),
        @ParamsDefine(desc = "复制的文案", name = "copyText", type = "String", necessary = false),
        @ParamsDefine(desc = "shareProfitDesc", name = "shareProfitDesc", type = "String", necessary = false),
        @ParamsDefine(desc = "利益点图片小icon", name = "benefitIcon", type = "String", necessary = false),
        @ParamsDefine(desc = "利益点文案", name = "benefitDesc", type = "String", necessary = false),
        @ParamsDefine(desc = "素材ID，打点使用", name = "materialId", type = "String", necessary = true),
        @ParamsDefine(desc = "分享微信好友时复制的文案", name = "copyWexinText", type = "String", necessary = true),
        @ParamsDefine(desc = "分享朋友圈时复制的文案", name = "copyTimelineText", type = "String", necessary = true),
        @ParamsDefine(desc = "素材所在的tab，用于打点", name = "tab", type = "String", necessary = true),
        @ParamsDefine(desc = "素材的商品id，用于打点", name = "iid", type = "String", necessary = true),
})
@HyResultDefine(resp = {
})
public class HybridActionMaterialShare implements HybridAction {

    @Override
    public void doAction(JSONObject param, WebView webView, Context context, HybridActionCallback callback) {
        // Returns without calling the callback.
        if (context == null) {
            return;
        }
        try {
            // weexSource and weexData are null when missing or not objects and go to the dialog as
            // they are.
            JSONObject weexSource = param.optJSONObject("weexSource");
            JSONObject weexData = param.optJSONObject("weexData");
            JSONArray jsonArray = param.optJSONArray("imgs");
            // Each optString falls back to "", so the dialog never receives null for these
            // strings; required keys such as materialId are not checked and arrive empty when
            // absent.
            String copyText = param.optString("copyText");
            String shareProfitDesc = param.optString("shareProfitDesc");
            String benefitIcon = param.optString("benefitIcon");
            String benefitDesc = param.optString("benefitDesc");
            String materialId = param.optString("materialId");
            String copyWexinText = param.optString("copyWexinText");
            String copyTimelineText = param.optString("copyTimelineText");
            String tab = param.optString("tab");
            String iid = param.optString("iid");
            // video is optional and arrives as "" when absent.
            String video = param.optString("video");
            // A missing or non-array imgs ends the call quietly, unlike the error sent from the
            // catch below.
            if (jsonArray == null) {
                return;
            }
            ArrayList<String> imgs = new ArrayList<>();
            // Entries that are not strings, such as numbers, are stored as their text; an empty
            // array gives an empty list and the dialog still opens.
            for (int i = 0; i < jsonArray.length(); i++) {
                imgs.add(jsonArray.optString(i));
            }

            MaterialShareDialog dialog = new MaterialShareDialog(context);
            // weexData is passed before weexSource, the reverse of the order they are read above;
            // keep this order if the bindData signature changes.
            dialog.bindData(weexData, weexSource, imgs, copyText,
                    shareProfitDesc, benefitIcon, benefitDesc, materialId,
                    copyWexinText, copyTimelineText, tab, iid, video, callback);
            dialog.show();
            // true means only that the dialog was shown, not that anything was shared.
            callback.actionDidFinish(null, true);
        } catch (Exception e) {
            // Also catches exceptions thrown by the dialog constructor, bindData and show, not
            // only those from parameter parsing.
            callback.actionDidFinish(HybridActionError.getInvalidParamError("data"), null);
        }
    }
}
