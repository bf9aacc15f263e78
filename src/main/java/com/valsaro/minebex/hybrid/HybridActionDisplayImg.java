/*
 * Opens the image viewer with a list of image URLs sent by the page. The "data" array is copied
 * into a list of strings and placed in an intent from RouterIntents under the "images" extra,
 * along with an "index" extra. That activity is then started from the context, and the call
 * reports true. A missing or non-array "data" gives an invalid-param error.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.base.utils.RouterIntents;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@HyDefine(maintainer = "dev.three", log = "2020年01月02日", desc = "预览图片")
@HyResultDefine(resp = {})
@HyParamDefine(param = {
        @ParamsDefine(name = "data", type = "Array", desc = "图片数组", necessary = true),
        @ParamsDefine(name = "index", type = "Int", desc = "下标", necessary = false)
})
public class HybridActionDisplayImg implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        // Returns with no callback when the context is an Activity that BdUtils reports as dead.
        if (context != null && context instanceof Activity && BdUtils.isActivityDead((Activity) context)){
            return;
        }
        try {
            // getJSONArray throws JSONException when the key is missing or is not an array, and
            // the catch below turns that into an invalid-param error for "data".
            JSONArray imgUrlArray = params.getJSONArray("data");
            List<String> imgs = new ArrayList<>();
            for (int i = 0; i < imgUrlArray.length(); i++) {
                // Non-string elements, such as numbers, are stored as their text form.
                imgs.add(imgUrlArray.optString(i));
            }

            //跳转到图片浏览页面
            Intent intent = RouterIntents.createDisplayImageIntent(context);
            // The cast holds because imgs was created as an ArrayList just above.
            intent.putStringArrayListExtra("images", (ArrayList<String>) imgs);
            intent.putExtra("index", params.optInt("index", 0));
            RouterIntents.startActivitySlideIn((Activity) context, intent);
            // Success is reported as soon as the viewer is started, not when it closes.
            callback.actionDidFinish(null, true);
        } catch (JSONException e) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("data"), null);
        }
    }
}
