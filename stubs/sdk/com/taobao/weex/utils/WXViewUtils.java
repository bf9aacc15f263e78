/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). Conversion between the page's width units (750 to a screen by default) and real pixels. */
package com.taobao.weex.utils;

import android.content.res.Resources;

import com.taobao.weex.WXEnvironment;

public class WXViewUtils {
    public static final int DEFAULT_WIDTH = 750;

    public static int getScreenWidth() {
        Resources resources = WXEnvironment.sApplication != null ? WXEnvironment.sApplication.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics().widthPixels;
    }

    public static float getRealPxByWidth(float pxValue) {
        return getRealPxByWidth(pxValue, DEFAULT_WIDTH);
    }

    public static float getRealPxByWidth(float pxValue, int viewPortWidth) {
        return pxValue * getScreenWidth() / viewPortWidth;
    }

    public static float getWebPxByWidth(float realPx, int viewPortWidth) {
        return realPx * viewPortWidth / getScreenWidth();
    }
}
