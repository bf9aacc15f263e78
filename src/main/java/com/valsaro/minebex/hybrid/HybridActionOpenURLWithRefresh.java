/*
 * Opens a router URL from the request JSON. When the hosting screen next resumes, it completes the
 * hybrid callback and asks that screen to reload through HybridContextListener.hybridRefresh.
 * doAction needs a LifeCycleListener context to register on. Other contexts and a missing url give
 * a failed error, and a false Router.open gives an invalid-param error for url.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.interfaces.HybridContextListener;
import com.valsaro.beifanli.base.utils.Router;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridActionOpenURLWithRefresh implements HybridAction, LifeCycle.OnResumeListener {

    /**
     * Non-null only after a successful open; onResume acts only while it is set.
     */
    private HybridActionCallback callback;

    @Override
    public void doAction(JSONObject object, WebView view, Context context, HybridActionCallback callback) {
        try {
            if (context instanceof LifeCycleListener) {
                if (Router.open(context, object.getString("url"))) {
                    this.callback = callback;
                    ((LifeCycleListener) context).addListener(this);
                } else {
                    callback.actionDidFinish(HybridActionError.getInvalidParamError("url"), null);
                }
            } else {
                callback.actionDidFinish(HybridActionError.getFailedError(), null);
            }
        } catch (JSONException e) {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (this.callback != null) {
            this.callback.actionDidFinish(null, null);
            // The refresh step is optional: an activity that does not implement
            // HybridContextListener only gets the callback and the unregistration.
            if (activity instanceof HybridContextListener) {
                ((HybridContextListener) activity).hybridRefresh();
            }
            // The cast treats the resumed activity as the LifeCycleListener that registered this
            // instance in doAction.
            LifeCycleListener lifeCycleListener = (LifeCycleListener) activity;
            if (lifeCycleListener != null) {
                lifeCycleListener.removeListener(this);
            }
        }
    }

}
