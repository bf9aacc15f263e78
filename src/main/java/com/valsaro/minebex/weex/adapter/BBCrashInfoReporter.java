/*
 * Passes crash details from the Weex SDK into the app log as warnings, with the key used as the
 * log tag.
 */
package com.valsaro.minebex.weex.adapter;

import android.text.TextUtils;

import com.valsaro.minebex.utils.LogUtils;
import com.taobao.weex.adapter.ICrashInfoReporter;

public class BBCrashInfoReporter implements ICrashInfoReporter {
    @Override
    public void addCrashInfo(String key, String info) {
        // A pair with an empty or null key or info is dropped and nothing is logged.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(info)) {
            return;
        }
        LogUtils.warn(key, info);
    }
}
