/*
 * Opens a picture preview route for a list of image URLs from the request JSON, passing the list
 * and a starting index in a Bundle. It then sets a fade-in enter animation on the top Activity.
 * The callback gets true on success. An invalid-param error for data is returned when urls is
 * missing or empty, context is null, or no top Activity exists.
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
import org.json.JSONException;
import org.json.JSONObject;

@HyDefine(desc = "图片预览",
        log = "2020年1月2日",
        maintainer = "ming.zhou")
@HyParamDefine(
        param = {
                @ParamsDefine(
                        name = "urls",
                        type = "Array",
                        desc = "预览的图片urls",
                        necessary = true
                ),
                @ParamsDefine(
                        name = "currentIndex",
                        type = "Int",
                        desc = "当前所在图片的index",
                        necessary = true
                )
        }
)
@HyResultDefine(
        resp = {

        }
)
public class HybridActionPhotoBrowser implements HybridAction {
    @Override
    public void doAction(JSONObject object, WebView view,
                         Context context, HybridActionCallback callback) {
        try {
            // getJSONArray throws when urls is absent or not an array, and the catch turns that
            // into the same invalid-param error. currentIndex defaults to 0 when absent and is not
            // checked against the list size here.
            JSONArray urls = object.getJSONArray("urls");
            int currentIndex = object.optInt("currentIndex");

            // The length check rejects an empty array such as [], so the preview never opens with
            // no images.
            if (urls != null && urls.length() > 0 && context != null && AppGlobals.getTopActivity() != null) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < urls.length(); i++) {
                    // optString turns each element into a string, keeping one entry per array
                    // slot; for example, ["a.jpg", 5] becomes "a.jpg" and "5".
                    list.add(urls.optString(i));
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("urls", list);
                bundle.putInt("index", currentIndex);
                Router.openWithBundle(context, "bfl/compat/picture_preview", bundle);
                // The transition is overridden right after the router starts the page so it
                // applies to that launch; it is set on the top Activity, not on context.
                AppGlobals.getTopActivity().overridePendingTransition(R.anim.alpha_in, 0);
                callback.actionDidFinish(null, true);
            } else {
                callback.actionDidFinish(HybridActionError.getInvalidParamError("data"), null);
            }
        } catch (JSONException e) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("data"), null);
        }
    }
}
