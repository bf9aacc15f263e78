/*
 * Single-method hook that opens the given URL using an Android Context.
 */
package com.minebex.android.hbautumn.utils;

import android.content.Context;

public interface IAutumnRouter {
    void openUrl(Context context, String url);
}
