/*
 * Opens the video player route with the request's videoId passed as the path extra, and reports
 * true once the route is started. A null context, or one that does not implement
 * PermissionCheckListener, gets a failed error and nothing is opened.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.utils.PermissionCheckListener;
import com.valsaro.beifanli.base.utils.Router;

import org.json.JSONObject;

@HyDefine(
        desc = "播放video",
        log = "2020年08月06日",
        maintainer = "lei.qian"
)
@HyParamDefine(
        param = {
                @ParamsDefine(
                        name = "videoId",
                        type = "String",
                        desc = "下载链接",
                        necessary = true
                )
        }
)
@HyResultDefine(
        resp = {
                @ParamsDefine(
                        name = "result",
                        type = "Object",
                        desc = "调用结果",
                        necessary = true
                )
        }
)
public class HybridActionPlayVideo implements HybridAction {

    @Override
    public void doAction(JSONObject object, WebView view, Context context, HybridActionCallback callback) {
        // instanceof is already false for null, so both conditions lead to the same failed error.
        if (context == null || !(context instanceof PermissionCheckListener)) {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        } else {
            Bundle bundle = new Bundle();
            // optString gives "" when videoId is absent, so the route still receives an empty
            // path; the value is passed on as is.
            bundle.putString("path", object.optString("videoId"));
            Router.openWithBundle(context, "bb/base/video_player", bundle);
            // True is sent right after the route call; nothing about playback is reported back.
            callback.actionDidFinish(null, true);
        }
    }
}
