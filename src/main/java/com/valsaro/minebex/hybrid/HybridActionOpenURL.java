/*
 * Opens a router URL from the request JSON and holds back the hybrid callback until the hosting
 * screen resumes, so the page learns when the user returns from the opened page. doAction stores
 * the callback and registers this instance as a resume listener on the context, and onResume
 * completes the stored callback and unregisters. A context that is not a LifeCycleListener, or a
 * missing url, gets a failed error at once. A false result from Router.open gets an invalid-param
 * error for url.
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
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.utils.Router;

import org.json.JSONException;
import org.json.JSONObject;

@HyDefine(desc = "跳转到新页面",
        log = "2020年1月2日",
        maintainer = "ming.zhou")
@HyParamDefine(
        param = {
                @ParamsDefine(
                        name = "url",
                        type = "String",
                        desc = "跳转页面的router",
                        necessary = true
                ),
        })
@HyResultDefine(
        resp = {

        }
)
public class HybridActionOpenURL implements HybridAction, LifeCycle.OnResumeListener {

    // Set only after Router.open succeeds; a non-null value marks a pending call for onResume to
    // finish.
    private HybridActionCallback callback;

    @Override
    public void doAction(JSONObject object, WebView view, Context context, HybridActionCallback callback) {
        try {
            if (context instanceof LifeCycleListener) {
                if (Router.open(context, object.getString("url"))) {
                    // The callback is stored before the listener is added because onResume does
                    // nothing while callback is null.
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
            // Removing the listener here makes the callback fire for the first resume after the
            // page opened; the activity passed in is the one cast to LifeCycleListener for
            // removal.
            if (activity instanceof LifeCycleListener) {
                ((LifeCycleListener) activity).removeListener(this);
            }
        }
    }
}
