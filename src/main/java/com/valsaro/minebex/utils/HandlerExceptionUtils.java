/*
 * One place where screens, requests and helpers hand the exceptions they catch: each is logged
 * with its stack; a failed API call also shows its message to the user.
 */
package com.valsaro.minebex.utils;

import android.text.TextUtils;

public class HandlerExceptionUtils {

    private static final String TAG = "HandlerException";

    public static void handleException(Exception e) {
        if (e == null) {
            return;
        }
        LogUtils.errorWithStack(TAG, e);
    }

    /**
     * Like handleException, and the error's message, when it has one, is shown as a toast.
     */
    public static void handleApiError(Exception e) {
        handleException(e);
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            ToastUtils.showShort(e.getMessage());
        }
    }
}
