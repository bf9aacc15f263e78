/*
 * Forwards the client-info call to a delegate set at runtime, through one shared instance that the
 * holder class creates lazily on the first getInstance. Until setDelegate is called, or after it
 * is given null, the call does nothing and the map stays unchanged.
 */
package com.valsaro.minebex.utils;

import com.valsaro.minebex.service.IHBSdkBridgetService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * IHBSdkBridgetService 的代理类，调用转发给设置的 delegate
 */
public final class HBSdkBridgeProxy implements IHBSdkBridgetService {

    private IHBSdkBridgetService delegate;

    private HBSdkBridgeProxy() {

    }

    private static class InstanceHolder {
        private static final HBSdkBridgeProxy INSTANCE = new HBSdkBridgeProxy();
    }

    public static HBSdkBridgeProxy getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setDelegate(IHBSdkBridgetService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void appendFieldToClientInfo(ConcurrentHashMap<String, String> map) {
        if (delegate != null) {
            delegate.appendFieldToClientInfo(map);
        }
    }

}
