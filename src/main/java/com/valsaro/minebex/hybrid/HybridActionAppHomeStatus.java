/*
 * Tells a web page when the app goes to the background or returns to the foreground. doAction
 * subscribes this object to the hosting activity's lifecycle and registers a receiver for
 * system-dialog-close broadcasts. The receiver reports tobackground on a Home press or on the
 * recent-apps list, and onResume reports toforeground afterwards. The isPause and hasToBackground
 * flags are shared by the lifecycle methods and the receiver, so each background transition is
 * reported once and a foreground event follows only a reported background one.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;

import org.json.JSONObject;

/**
 * 切换前后台的回调
 */
public class HybridActionAppHomeStatus implements HybridAction, LifeCycle.OnDestroyListener,
        LifeCycle.OnPauseListener, LifeCycle.OnResumeListener {

    /**
     * Created once per instance, so repeated doAction calls do not register a second receiver.
     */
    private HomeStatusReceiver mReceiver;
    private boolean isPause = false;
    /**
     * Set after a tobackground event and cleared on resume; it gates both the foreground event and
     * a second background report from recent apps.
     */
    private boolean hasToBackground = false;
    private HybridActionCallback callback = null;

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        // A context that is not a LifeCycleListener gets no subscription and no receiver, so the
        // callback is never invoked.
        if (context instanceof LifeCycleListener) {
            ((LifeCycleListener) context).addListener(this);
            // Only the latest callback is kept, and every event goes to it with reusable set to
            // true.
            this.callback = callback;
            if (mReceiver == null) {
                mReceiver = new HomeStatusReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.registerReceiver(mReceiver, filter);
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        // toforeground is sent only if a background event went out since the last resume; both
        // flags are reset on every resume.
        if (callback != null && hasToBackground){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status","toforeground");
                jsonObject.put("reusable",true);
            }catch (Exception e){

            }
            callback.actionDidFinish(null,jsonObject);
        }
        isPause = false;
        hasToBackground = false;
    }

    @Override
    public void onPause(Activity activity) {
        isPause = true;
    }

    @Override
    public boolean onDestroy(Activity activity) {
        // The receiver and the lifecycle listener are released here; true is returned to the
        // lifecycle dispatcher.
        if (activity!=null && mReceiver!=null) {
            activity.unregisterReceiver(mReceiver);
        }

        if (callback!=null && activity instanceof LifeCycleListener) {
            ((LifeCycleListener) activity).removeListener(this);
        }
        return true;
    }

    private class HomeStatusReceiver extends BroadcastReceiver {
        private static final String REASON_KEY = "reason";
        private static final String HOMEKEY_VALUE = "homekey";
        private static final String RECENT_APPS_VALUE = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(REASON_KEY);
                // Home 键.
                if (TextUtils.equals(HOMEKEY_VALUE, reason)) {
                    // A Home press while the activity is not paused reports tobackground and sets
                    // the flag, so the next onResume reports toforeground.
                    if (callback!=null && !isPause) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("status","tobackground");
                            object.put("reusable",true);
                        }catch (Exception e){

                        }
                        callback.actionDidFinish(null,object);
                        hasToBackground = true;
                    }

                }else if (TextUtils.equals(RECENT_APPS_VALUE,reason)){
                    // 最近应用列表
                    if (!hasToBackground && isPause && callback!=null){
                        // Recent apps is reported only after onPause and only when no Home event
                        // was reported yet, so pressing Home and then opening recent apps yields a
                        // single tobackground.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status","tobackground");
                            jsonObject.put("reusable",true);
                        }catch (Exception e){

                        }
                        callback.actionDidFinish(null,jsonObject);
                        hasToBackground = true;
                    }
                }

            }
        }
    }
}
