/*
 * Starts a video download of the page's "url" through MediaDownloadHelper.downloadVideo. The
 * callback is handed over, so the helper owns reporting the outcome. This runs only when the
 * context implements PermissionCheckListener; for any other context nothing is called and no
 * completion is sent.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.MediaDownloadHelper;
import com.valsaro.beifanli.base.utils.PermissionCheckListener;

import org.json.JSONObject;

@HyDefine(maintainer = "dev.four", log = "2020年07月09日", desc = "下载文件，目前只兼容了下载video")
@HyResultDefine(resp = {@ParamsDefine(name = "result", necessary = true, type = "Object", desc = "下载结果")
})
@HyParamDefine(param = {
        @ParamsDefine(name = "url", necessary = true, type = "String", desc = "下载链接"),
})

public class HybridActionDownloadFile implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, final Context context, final HybridActionCallback callback) {

        //仅在宿主context能处理权限检查时下载
        if (context != null && context instanceof PermissionCheckListener) {

            // A missing key gives "", which is passed on unchecked.
            String url = params.optString("url");

            // This method never calls the callback itself; any completion comes from the helper.
            MediaDownloadHelper.downloadVideo(context,callback,url);

        }
    }
}
