/*
 * Adds a calendar event for a hybrid call. It builds a configuration from the parameters and hands
 * it to the hosting WebViewActivity, which reports success or failure later through a registered
 * result callback. The hybrid callback receives 200 on success and a failed error otherwise,
 * including when no configuration can be built or the context is not a WebViewActivity.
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
import com.valsaro.beifanli.compat.model.CalenderConfigModel;
import com.valsaro.beifanli.compat.webview.WebViewActivity;

import org.json.JSONObject;

/**
 * 添加日历提醒
 */
@HyDefine(maintainer = "tao.xu", desc = "添加日历提醒", log = "2020年06月28日")
@HyParamDefine(
        param = {
                @ParamsDefine(name = "startDate", type = "Long", necessary = true, desc = "事件开始时间"),
                @ParamsDefine(name = "endDate", type = "Long", necessary = true, desc = "事件结束时间"),
                @ParamsDefine(name = "alertDate", type = "Long", necessary = false, desc = "事件提示时间，默认为开始时间前三分钟"),
                @ParamsDefine(name = "title", type = "String", necessary = false, desc = "event title"),
                @ParamsDefine(name = "title", type = "String", necessary = false, desc = "event url"),
        }
)
@HyResultDefine(
        resp = @ParamsDefine(
                name = "notes", type = "String", necessary = false, desc = "event 记录的内容"
        )
)
public class HybridActionAddCalenderEvent implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, final HybridActionCallback callback) {

        // Without a context the method returns at once and the hybrid callback is never invoked.
        if (context == null)
            return;

        CalenderConfigModel configModel = CalenderConfigModel.getInstance(params);
        if (configModel != null && context instanceof WebViewActivity) {
            WebViewActivity activity = (WebViewActivity) context;
            // The result hook is installed on the activity before the add request starts, so a
            // result the activity reports right away still reaches this hybrid callback.
            activity.setCalendarResultCallback(new AddCalenderEventResultCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) callback.actionDidFinish(null, 200);
                    else callback.actionDidFinish(HybridActionError.getFailedError(), null);
                }
            });
            activity.addCalendarEventWithCheck(configModel);
        } else {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }

    // Hook the activity calls when the add attempt finishes; the success flag selects between the
    // 200 result and the failed error.
    public interface AddCalenderEventResultCallback {

        /**
         * 添加日历提醒成功或者失败的回调
         */
        void onResult(boolean success);
    }
}
