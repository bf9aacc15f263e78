/* Stand-in for the Weex inspector library (com.taobao.weex.devtools, not served by any registry; it speaks the devtools protocol to a debug server on a desktop). */
package com.taobao.weex.devtools.common;

import android.content.Context;
import android.provider.Settings;

public class USBUtil {
    /** Whether USB debugging is on, so that a desktop can reach the device's debug port through adb. */
    public static boolean enableUsb(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }
}
