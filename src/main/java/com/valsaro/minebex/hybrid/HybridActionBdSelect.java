/*
 * Shows a picker dialog for a web page and reports the pick back through the callback. The whole
 * request JSON is parsed into SelectData, the context is checked to be a live Activity, and only
 * then is a SelectorDialog built and shown. On the normal path the callback fires once, from the
 * dialog's listener. Every earlier exit calls it immediately with a failed error.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.calnerex.beidai.picker.SelectorDialog;
import com.calnerex.beidai.picker.model.SelectData;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@HyDefine(desc = "通用selector组件",
        log = "2019年12月30日",
        maintainer = "dev.one")
@HyResultDefine(resp = {
        @ParamsDefine(
                name = "data",
                type = "Object",
                necessary = true,
                desc = "返回数据")
})
@HyParamDefine(param = {
        @ParamsDefine(
                name = "title",
                type = "String",
                necessary = false,
                desc = "主标题"
        ),
        @ParamsDefine(
                name = "cancelText",
                type = "String",
                necessary = false,
                desc = "取消标题"
        ),
        @ParamsDefine(
                name = "confirmText",
                type = "String",
                necessary = false,
                desc = "确定标题"
        ),
        @ParamsDefine(
                name = "confirmText",
                type = "Array",
                necessary = false,
                desc = "当前选中数据"
        ), @ParamsDefine(
                name = "cols",
                type = "Array",
                necessary = true,
                desc = "填充数据"
        )})
public class HybridActionBdSelect implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, final HybridActionCallback callback) {

        // Every early exit reports the same generic failed error with no data, so the page cannot
        // tell which check stopped the call.
        if (hybridParam == null) {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
            return;
        }

        // The whole request object is mapped onto SelectData, not a single field, so keys such as
        // title or cols must sit at the top level of the request. A null result is treated as a
        // failure below.
        SelectData data = GsonUtils.fromJsonSafe(hybridParam.toString(), SelectData.class);

        if (data == null) {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
            return;
        }

        // A dialog needs the window of an Activity that is not finishing. An application context
        // or a closing page ends here, before any dialog is built.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
            return;
        }

        try {
            // cols is optional in the parsed data, so an absent array is replaced with an empty
            // list before the dialog receives it.
            if (data.cols == null) {
                data.cols = new ArrayList<>();
            }

            SelectorDialog selectorDialog = new SelectorDialog(context, data);
            // This listener is the only place the success path calls the callback, so the JS call
            // stays pending until the dialog reports a result.
            selectorDialog.setOnSelectListener(new SelectorDialog.OnSelectListener() {
                @Override
                public void onResult(boolean isCancel, List<Object> data) {
                    if (isCancel) {
                        callback.actionDidFinish(null, new JSONArray(data));
                    } else {
                        callback.actionDidFinish(null, false);
                    }
                }
            });
            selectorDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }

}
