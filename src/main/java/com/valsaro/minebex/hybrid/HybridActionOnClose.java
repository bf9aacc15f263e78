/*
 * Lets a web page learn when its hosting activity closes. doAction registers the action as a
 * lifecycle listener and stores the callback; onClose then answers with no error and no result and
 * unregisters the action. A host that is not a LifeCycleListener gets no registration and no
 * answer.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;

import org.json.JSONObject;

/**
 * 页面关闭监听
 */
@HyDefine(desc = "页面关闭监听", log = "2019年12月26日", maintainer = "bob.zhou")
@HyParamDefine(param = {})
@HyResultDefine(resp = {})
public class HybridActionOnClose implements HybridAction, LifeCycle.OnCloseListener {

    // Set only when registration succeeds; while it is null, onClose does nothing.
    private HybridActionCallback callback;

    @Override
    public void doAction(JSONObject param, WebView webView, Context context, HybridActionCallback callback) {
        if (context instanceof LifeCycleListener) {
            ((LifeCycleListener) context).addListener(this);
            this.callback = callback;
        }
    }

    @Override
    public boolean onClose(Activity activity) {
        if (callback != null) {
            callback.actionDidFinish(null, null);
            if (activity instanceof LifeCycleListener) {
                ((LifeCycleListener) activity).removeListener(this);
            }
        }
        return false;
    }
}
