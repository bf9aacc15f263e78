/*
 * Four seconds after init is called, builds and initializes a WeexDebugUsbConnectManager; the
 * calling thread must have a Looper for the Handler.
 */
package com.taobao.weex.devtools;

import android.os.Handler;

import com.taobao.weex.devtools.debug.WeexDebugUsbConnectManager;

public class WeexInspectorManager {
    public static void init() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WeexDebugUsbConnectManager manager = new WeexDebugUsbConnectManager();
                manager.init();
            }
        }, 4000L);
    }
}
