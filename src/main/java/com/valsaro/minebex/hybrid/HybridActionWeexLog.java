/*
 * Routes a front-end log request to a logging channel chosen by its level. ERROR goes to
 * WeexAnalyser as a collected exception, together with an error code and the weex instance id from
 * the request. WARN and TRACK go to the matching Logger methods, and every other level goes to
 * info. A request without a level or message is dropped, and the callback is never invoked on any
 * path.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.minebex.log.Logger;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.weex.utils.WeexAnalyser;

import org.json.JSONObject;

/**
 * 前端日志记录
 */

@HyDefine(desc = "前端日志记录",
        maintainer = "alex.morgan",
        log = "2020年02月04日")
@HyParamDefine(param = {
        @ParamsDefine(name = "tag", type = "String", necessary = true, desc = "日志tag"),
        @ParamsDefine(name = "level", type = "String", necessary = true, desc = "日志level"),
        @ParamsDefine(name = "msg", type = "String", necessary = true, desc = "日志内容"),
        @ParamsDefine(name = "code", type = "String", necessary = false, desc = "错误日志errorCode")
})
@HyResultDefine(resp = {
})
public class HybridActionWeexLog implements HybridAction {
    // Key for the optional error code. It is read only for ERROR, and defaults to "100" when
    // absent.
    private static final String LOG_ERROR_CEDE = "code";
    private static final String LOG_MSG = "msg";
    private static final String LOG_LEVEL = "level";
    private static final String LOG_TAG = "tag";

    private static final String LOG_LEVEL_ERROR = "ERROR";
    private static final String LOG_LEVEL_TRACK = "TRACK";
    private static final String LOG_LEVEL_WARN = "WARN";
    private static final String LOG_LEVEL_INFO = "INFO";


    @Override
    public void doAction(JSONObject jsonObject, WebView webView, Context context, HybridActionCallback hybridActionCallback) {
        String tag = "";
        String level = null;
        String msg = null;

        if (null != jsonObject) {
            try {
                tag = jsonObject.optString(LOG_TAG);
                level = jsonObject.optString(LOG_LEVEL);
                msg = jsonObject.optString(LOG_MSG);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // optString gives "" for a missing key, and a null request leaves level and msg null, so
        // both cases stop here without a callback.
        if (TextUtils.isEmpty(level) || TextUtils.isEmpty(msg)){
            return;
        }
        //上报通道
        if (LOG_LEVEL_ERROR.equals(level)) {
            // jsonObject cannot be null here, because a non-empty level is only set when the
            // request was non-null.
            String errorCode = jsonObject.optString(LOG_ERROR_CEDE, "100");
            String instanceId = jsonObject.optString("weex_instance_id");
            WeexAnalyser.collectException(instanceId, msg, errorCode, tag);
        } else if (LOG_LEVEL_WARN.equals(level)) {
            Logger.withTag(tag).warn(msg);
        }else if (LOG_LEVEL_TRACK.equals(level)){
            Logger.withTag(tag).track(msg);
        } else {
            // Reached by INFO and by any other level. Matching is case-sensitive, so "error" or
            // "DEBUG" both log as info.
            Logger.withTag(tag).info(msg);
        }

    }
}
