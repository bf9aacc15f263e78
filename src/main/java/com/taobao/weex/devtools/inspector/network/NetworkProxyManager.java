/*
 * Rewires the shared HTTP and image-loader clients for the inspector. Each client is reset, given
 * the inspector's statistics event-listener factory, and rebuilt; NetClient also gets an
 * interceptor that captures response bodies.
 */
package com.taobao.weex.devtools.inspector.network;

import android.util.Log;

import com.valsaro.minebex.imageloader.okhttp.OkHttpImageLoader;
import com.valsaro.minebex.netlibrary.NetClient;
import com.taobao.weex.devtools.inspector.network.responsebody.GetResponseBodyInterceptor;

public class NetworkProxyManager {
    public static void proxyHttpManager() {
        Log.e("WeexInspector", "proxyHttpManager-----------------");
        NetClient.reset();

        NetClient.setEventListenerFactory(WeexInspectorStaticticsEventListener.FACTORY);
        NetClient.addInterceptor(new GetResponseBodyInterceptor());

        NetClient.ensureInitialized();

        OkHttpImageLoader.reset();
        OkHttpImageLoader.setEventListenerFactory(WeexInspectorStaticticsEventListener.FACTORY);
        OkHttpImageLoader.initDefaultClient();
    }
}
