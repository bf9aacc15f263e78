/*
 * The APM monitor ApmGenerator gives each Weex instance: it logs the render's stages with the time
 * since the instance started.
 */
package com.valsaro.minebex.weex.adapter;

import com.valsaro.minebex.utils.LogUtils;
import com.taobao.weex.performance.IWXApmMonitorAdapter;

public class WXInstanceApmAdapter implements IWXApmMonitorAdapter {
    private static final String TAG = "WeexApm";
    private String mInstanceId;
    private long mStart;

    @Override
    public void onStart(String instanceId) {
        mInstanceId = instanceId;
        mStart = System.currentTimeMillis();
    }

    @Override
    public void onStage(String name, long timestamp) {
        LogUtils.debug(TAG, mInstanceId + " " + name + " +" + (timestamp - mStart) + "ms");
    }

    @Override
    public void onEnd() {
        LogUtils.debug(TAG, mInstanceId + " end +" + (System.currentTimeMillis() - mStart) + "ms");
    }
}
