/*
 * Stand-in for the udid SDK's UdidManager (served by no registry). The SDK shares the device id
 * that OpenUdid stores in "openudid_prefs" with the maker's other apps on the device; no such
 * apps exist here, so sync only checks that the id is stored and shares it with nobody.
 */
package org.udid;

import android.content.Context;
import android.text.TextUtils;

public class UdidManager {

    /**
     * True when a udid is stored and so would have been shared.
     */
    public static boolean sync(Context context) {
        String udid = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null);
        return !TextUtils.isEmpty(udid);
    }
}
