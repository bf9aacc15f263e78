/*
 * What the image loader needs from the app: its context, the network state and analytics for
 * load failures.
 */
package com.valsaro.minebex.imageloader;

import android.content.Context;

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

public class ImageLoaderUtils {

    public static Context getAppContext() {
        return AppGlobals.getApplication();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as offline, so NetUtils is never given null.
        return context != null && NetUtils.isNetworkConnected(context);
    }

    public static void trackEvent(String eventName, Map<String, String> params) {
        // The string parameters are copied into the Object-valued map that Analyser takes; null
        // parameters send the event with an empty map.
        Map<String, Object> map = new HashMap<String, Object>();
        if (params != null) {
            map.putAll(params);
        }
        Analyser.getInstance().trackEvent(eventName, map);
    }
}
