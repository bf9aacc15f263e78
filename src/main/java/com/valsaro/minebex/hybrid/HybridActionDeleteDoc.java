/*
 * Deletes a cached entry named by the page's "filename" parameter through CacheManager.remove. The
 * name is checked first and must be a single path component. An invalid name reports an
 * invalid-param error for "filename" and stops; otherwise the entry is removed and success is
 * reported with no result.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.cache.CacheManager;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import org.json.JSONObject;

import java.io.File;

@HyDefine(maintainer = "dev.three", log = "2020年01月02日", desc = "删除cache文件")
@HyResultDefine(resp = {})
@HyParamDefine(param = {
        @ParamsDefine(name = "filename", type = "String", desc = "文件名", necessary = true)
})
public class HybridActionDeleteDoc implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        String filename = params.optString("filename");
        // optString returns "" for a missing key, so missing and empty names are both rejected
        // here.
        if (TextUtils.isEmpty(filename) || !isPlainFileName(filename)){
            callback.actionDidFinish(HybridActionError.getInvalidParamError("filename"), null);
            return;
        }
        CacheManager.remove(context,filename);
        callback.actionDidFinish(null, null);
    }

    // A name is plain when File.getName returns it unchanged, so it has no separator: "a/b.txt"
    // gives "b.txt" and is rejected, while "b.txt" passes. "." and ".." have no separator and
    // would pass that test, so they are refused explicitly.
    private static boolean isPlainFileName(String filename) {
        return filename.equals(new File(filename).getName())
                && !".".equals(filename) && !"..".equals(filename);
    }
}
