/*
 * Loads web interception rules sent by the page: it decrypts the "info" string with
 * BeidaiSecurityUtils, parses its "config" array into InterceptRule objects, and replaces the
 * global InterceptRegistry.rules with them. Missing params, an empty array or any exception clears
 * the rules instead. The page always gets success with no data, even when parsing failed.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.calnerex.beidai.webview.intercept.InterceptRegistry;
import com.calnerex.beidai.webview.model.InterceptRule;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.utils.BeidaiSecurityUtils;
import com.valsaro.minebex.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@HyDefine(
        desc = "",
        maintainer = "",
        log = ""
)
@HyParamDefine(
        param = {
                @ParamsDefine(
                        desc = "",
                        name = "info",
                        type = "String",
                        necessary = true
                )
        }
)
@HyResultDefine(
        resp = {
        }
)
public class HybridActionBdGetWebInterceptInfo implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        try {
            if (params != null) {
                // getString throws when "info" is missing, which goes to the catch and clears the
                // rules.
                String info = params.getString("info");

                String newString = BeidaiSecurityUtils.decrypt(info);
                JSONObject jsonObject = new JSONObject(newString);
                // getJSONArray throws when "config" is absent or not an array, so that case also
                // clears the rules through the catch.
                JSONArray config = jsonObject.getJSONArray("config");
                if (config != null && config.length() > 0) {
                    List<InterceptRule> rules = new ArrayList<>();
                    for (int i = 0; i < config.length(); i++) {
                        // Each element is cast to JSONObject, so a non-object entry throws and
                        // clears all rules, not just that entry.
                        InterceptRule rule = GsonUtils.fromJsonSafe(((JSONObject) config.get(i)).toString(), InterceptRule.class);
                        rules.add(rule);
                    }
                    // The list is built in full before this assignment, so the registry never
                    // holds a partial set; the old rules are replaced, not merged.
                    InterceptRegistry.rules = rules;
                } else {
                    InterceptRegistry.rules = null;
                }
            } else {
                InterceptRegistry.rules = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            InterceptRegistry.rules = null;
        }
        // Sits outside the try, so the callback runs whether or not loading succeeded.
        callback.actionDidFinish(null, null);
    }
}
