/*
 * Resources of the app's window components (notifications): the launcher icon is the app's
 * icon as CommonUtils resolves it.
 */
package com.valsaro.minebex.utils;

import android.content.Context;

public class WindowComponentUtils {

    public static int getIconResId(Context context) {
        return CommonUtils.getIconResId(context);
    }
}
