/*
 * Weex container hosted by a PostLayout that takes part in a readiness gate shared through the
 * instance's user-track params. The constructor reads the shared Semaphore and ErrorReport from
 * the "semaphore" and "error" keys. Creating the host view enqueues this component's tag, and the
 * script-callable notifyPrepareFinished later either releases that tag on success or reports the
 * message. The Semaphore keeps distinct pending signals and runs its execute callback when a
 * release leaves no more pending than its limit.
 */
package com.valsaro.minebex.weex.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.valsaro.minebex.util.ErrorReport;
import com.valsaro.minebex.utils.LogUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.Serializable;
import java.util.ArrayList;

public class PosterView extends WXVContainer<PostLayout> {
    private static final String TAG = "PosterView";

    private Semaphore mSemaphore;

    private ErrorReport mErrorReport;

    public PosterView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        // Without user-track params both fields stay null, so the host view is created without
        // enqueuing anything.
        if (instance.getUserTrackParams() == null) return;
        mSemaphore = (Semaphore) instance.getUserTrackParams().get("semaphore");
        mErrorReport = (ErrorReport) instance.getUserTrackParams().get("error");
    }

    @Override
    protected PostLayout initComponentHostView(Context context) {
        if (mSemaphore != null) mSemaphore.enqueue(TAG);
        return new PostLayout(context);
    }

    @JSMethod
    public void notifyPrepareFinished(JSONObject data) {
        if (data == null) return;
        String error = data.getString("message");
        boolean success = data.getBooleanValue("success");
        // If no semaphore is shared, a success falls through to the message check below.
        if (success && mSemaphore != null) {
            mSemaphore.release(TAG);
            return;
        }
        if (!TextUtils.isEmpty(error) && mErrorReport != null){
            mErrorReport.report(20, error);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @Override
    public void applyLayoutAndEvent(WXComponent component) {
        super.applyLayoutAndEvent(component);
    }

    @Override
    public void onRenderFinish(int pageTime) {
        super.onRenderFinish(pageTime);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    public void addSubView(View child, int index) {
        super.addSubView(child, index);
    }

    public static abstract class Semaphore<T> implements Serializable {

        public Semaphore(int initialize){

        }

        public Semaphore() {
            this(0);
        }

        public ArrayList<String> mSignalArray = new ArrayList<>();

        public void enqueue(String signal) {
            // Duplicates are ignored, so a tag counts once however many components enqueue it.
            if (mSignalArray.contains(signal)) return;
            mSignalArray.add(signal);
        }

        private int mLimitQueue = 0;

        public void setLimitQueue(int maxExecuteQueue) {
            mLimitQueue = maxExecuteQueue;
        }

        public boolean checkQueue() {
            // With the default limit of 0 this is true only when every enqueued signal has been
            // released.
            return mSignalArray.size() <= mLimitQueue;
        }

        abstract public void execute();

        public void release(String signal) {
            // Unknown or already released signals return here, so one tag cannot trigger execute
            // twice. Example with limit 0: after "PosterView" and "QrCodeImage" are enqueued,
            // releasing "QrCodeImage" leaves one pending and does nothing; releasing "PosterView"
            // empties the list and calls execute.
            if (!mSignalArray.remove(signal)) return;

            if (checkQueue()) {
                execute();
            }
            LogUtils.error("zyy", "release:" + signal + " " + mSignalArray.toString());

        }
    }
}
