/*
 * Works only when the device is debuggable. Starts the socket proxy at once if the USB check
 * passes, and again whenever a USB state broadcast reports connected while
 * WXEnvironment.sDebugServerConnectable is false.
 */
package com.taobao.weex.devtools.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.DeviceInfo;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.devtools.common.USBUtil;

public class WeexDebugUsbConnectManager {

    private static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";

    public void init() {
        if (!DeviceInfo.isDebuggable()) {
            return ;
        }
        initAdbSocket();
        // Each init call registers a new receiver on the app context; none is unregistered here.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), ACTION_USB_STATE) && intent.getExtras() != null) {
                    if (!WXEnvironment.sDebugServerConnectable && intent.getExtras().getBoolean("connected")) {
                        initAdbSocket();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_STATE);
        AppGlobals.context.registerReceiver(receiver, filter);
    }

    private void initAdbSocket() {
        if (USBUtil.enableUsb(AppGlobals.context)) {
            // Returns the existing singleton if one exists, so repeat calls do not open the port
            // again.
            AdbSocketClientProxy.initInstance();
        }

    }

}
