/*
 * Writes a content string under a given name through CacheManager.put. Before writing, it checks
 * that the name is non-empty and has no ".." path segment, and that the content is non-empty. A
 * failed check reports an invalid-param error naming the bad field, and nothing is written.
 * Otherwise it reports success with no result.
 */
package com.valsaro.minebex.hybrid;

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
import com.valsaro.minebex.cache.CacheManager;

import org.json.JSONObject;

/**
 * 将数据存储到文件中
 */

@HyDefine(desc = "将数据写入文件", maintainer = "jamie.ross", log = "2020年1月2日")
@HyParamDefine(param = {
        @ParamsDefine(name = "filename", type = "String", necessary = true, desc = "文件路径"),
        @ParamsDefine(name = "content", type = "String", necessary = true, desc = "写入的内容")
})
@HyResultDefine(resp = {})
public class HybridActionWriteDoc implements HybridAction {

    @Override
    public void doAction(JSONObject jsonObject, WebView webView, Context context, HybridActionCallback hybridActionCallback) {
        String fileName = jsonObject.optString("filename");
        // A name such as "a/../b" is refused here before any content is read.
        if (TextUtils.isEmpty(fileName) || hasParentSegment(fileName)) {
            hybridActionCallback.actionDidFinish(HybridActionError.getInvalidParamError("filename"), null);
            return;
        }

        String content = jsonObject.optString("content");

        if (TextUtils.isEmpty(content)) {
            hybridActionCallback.actionDidFinish(HybridActionError.getInvalidParamError("content"), null);
            return;
        }

        CacheManager.put(context, fileName, content);
        hybridActionCallback.actionDidFinish(null, null);
    }

    // Splits on both "/" and "\" and returns true only for a segment that is exactly "..". For
    // example, "x\..\y" gives ["x", "..", "y"], which is true, while "a..b" and "..a" are false.
    private static boolean hasParentSegment(String name) {
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }
}
