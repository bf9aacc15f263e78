/*
 * Sends a single empty completion to the web page the next time the hosting activity resumes.
 * doAction registers this object as a resume listener only when the context is a
 * LifeCycleListener, and it keeps the callback. onResume unregisters first, so the callback fires
 * once per registration.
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

import java.lang.ref.SoftReference;

import org.json.JSONObject;

@HyDefine(desc = "页面展示回调", log = "", maintainer = "")
@HyParamDefine(param = {})
@HyResultDefine(resp = {})
public class HybridActionShowPage implements HybridAction, LifeCycle.OnResumeListener {

    private HybridActionCallback callback;
    private SoftReference<LifeCycleListener> mWeakContext;

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        if (context instanceof LifeCycleListener) {
            // A SoftReference lets the host be collected, so onResume checks it before
            // unregistering.
            mWeakContext = new SoftReference<>((LifeCycleListener) context);
            this.callback = callback;
            ((LifeCycleListener) context).addListener(this);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (mWeakContext != null && mWeakContext.get() != null) {
            mWeakContext.get().removeListener(this);
        }
        // The callback is finished with null error and null data.
        if (callback != null) {
            callback.actionDidFinish(null,null);
        }
    }
}
