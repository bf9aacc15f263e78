/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). Holds the live instances and the adapters of the engine, and passes events on to the JS side. */
package com.taobao.weex;

import com.taobao.weex.adapter.ICrashInfoReporter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.performance.IApmGenerator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one shared manager that reads its adapters from the last non-null InitConfig (a default
 * one until then), stores instances by id, and sends events through WXBridgeManager to its
 * JSReceiver instead of a JS engine.
 */
public class WXSDKManager {
    private static final WXSDKManager sInstance = new WXSDKManager();
    private final Map<String, WXSDKInstance> mInstances = new ConcurrentHashMap<>();
    private InitConfig mInitConfig = new InitConfig.Builder().build();
    private ICrashInfoReporter mCrashInfoReporter;

    public static WXSDKManager getInstance() {
        return sInstance;
    }

    void setInitConfig(InitConfig config) {
        if (config != null) {
            mInitConfig = config;
        }
    }

    public void setCrashInfoReporter(ICrashInfoReporter reporter) {
        mCrashInfoReporter = reporter;
    }

    public ICrashInfoReporter getCrashInfoReporter() {
        return mCrashInfoReporter;
    }

    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return mInitConfig.getImgAdapter();
    }

    public IWXJSExceptionAdapter getIWXJSExceptionAdapter() {
        return mInitConfig.getJSExceptionAdapter();
    }

    public IApmGenerator getApmGenerater() {
        return mInitConfig.getApmGenerater();
    }

    public WXBridgeManager getWXBridgeManager() {
        return WXBridgeManager.getInstance();
    }

    public WXSDKInstance getSDKInstance(String instanceId) {
        return instanceId == null ? null : mInstances.get(instanceId);
    }

    void addInstance(WXSDKInstance instance) {
        mInstances.put(instance.getInstanceId(), instance);
    }

    void removeInstance(WXSDKInstance instance) {
        mInstances.remove(instance.getInstanceId());
    }

    public void fireEvent(String instanceId, String ref, String type, Map<String, Object> params, Map<String, Object> domChanges) {
        WXBridgeManager.getInstance().fireEventOnNode(instanceId, ref, type, params, domChanges);
    }
}
