/*
 * Takes an images array and a start index from the page, rejects an empty array, and copies the
 * URLs into an ArrayList. The list and index go into a Bundle under the keys "urls" and "index",
 * which is passed with the picture_preview route string to Router.b. After that call the top
 * activity's pending transition is set, and success is reported with no data.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.compat.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@HyDefine(desc = "图片观赏", log = "2019年12月25日", maintainer = "dev.two")

@HyParamDefine(param = {
        @ParamsDefine(name = "images", type = "Array", necessary = true, desc = "图片地址数组"),
        @ParamsDefine(name = "currentIndex", type = "Int", necessary = true, desc = "显示图片的位置")
})
@HyResultDefine(resp = {})
public class HybridActionBrowseImages implements HybridAction {

    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridActionCallback cb) {
        JSONArray imgs = hybridParam.optJSONArray("images");
        // optInt gives 0 when currentIndex is missing or not numeric, so an absent index starts at
        // the first image.
        int index = hybridParam.optInt("currentIndex");
        // A missing or empty array is rejected before any routing, and the error message names the
        // images parameter.
        if (imgs == null || imgs.length() <= 0) {
            cb.actionDidFinish(HybridActionError.getInvalidParamError("images/null or length = 0"), null);
            return;
        }
        ArrayList<String> list = generateImageList(imgs);
        if (index < 0 || index >= imgs.length()) {
            index = 0;
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("urls", list);
        bundle.putInt("index", index);
        Router.navigateWithBundle(context, "bfl/compat/picture_preview", bundle);
        // The transition is applied to the activity that AppGlobals reports as top, not to the
        // passed context. The 0 means no exit animation for the outgoing activity.
        AppGlobals.getTopActivity().overridePendingTransition(R.anim.alpha_in, 0);
        cb.actionDidFinish(null, null);
    }

    // Copies every entry in order with optString, so a non-string entry is stored as its string
    // form instead of failing. The list length always equals imgs.length().
    private ArrayList<String> generateImageList(JSONArray imgs) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < imgs.length(); i++) {
            list.add(imgs.optString(i));
        }
        return list;
    }
}
