/* Stand-in for the Weex inspector library (com.taobao.weex.devtools, not served by any registry; it speaks the devtools protocol to a debug server on a desktop). */
package com.taobao.weex.devtools.common;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {
    /** The device's Android id, which names this device to the debug server. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
