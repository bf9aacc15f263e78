/*
 * Routes a failed API response to handlers in two stages: first a verifier registered for the
 * response's error code, then the single global interceptor if no verifier claimed it. Verifiers
 * and the interceptor are held in static fields, so they must be registered before verify is
 * called for them to take part. A true result means some handler has consumed the response.
 */
package com.valsaro.minebex.net.responseverify;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.minebex.net.ApiError;
import com.valsaro.minebex.net.CodeData;
import com.valsaro.minebex.utils.GsonUtils;

import java.util.HashMap;

/**
 * 请求结果校验 都放在这里，统一处理
 */
public class ResponseVerifyManager {

    /**
     * Keyed by getErrCode() and created lazily on the first register call, so it stays null until
     * then and verifyByCode returns false.
     */
    static HashMap<String, IResponseVerify> verifiers;

    static ResponseVerifyInterceptor interceptor;

    public static void register(IResponseVerify responseVerify) {
        if (verifiers == null) {
            verifiers = new HashMap<>();
        }

        // A second verifier with the same error code replaces the first.
        verifiers.put(responseVerify.getErrCode(), responseVerify);
    }

    public static void setInterceptor(ResponseVerifyInterceptor verifyInterceptor) {
        interceptor = verifyInterceptor;
    }

    public static boolean verify(String string, ApiError codeData, Context context) {
        boolean handled = verifyByCode(string, codeData, context);
        if (handled) {
            return true;
        }

        handled = verifyByInterceptor(string, codeData, context);
        if (handled) {
            return true;
        }

        return false;
    }

    private static boolean verifyByCode(String string, ApiError codeData, Context context) {
        if (verifiers == null || verifiers.isEmpty() || context == null || codeData == null || TextUtils.isEmpty(string)) {
            return false;
        }

        CodeData data = GsonUtils.fromJsonSafe(string, CodeData.class);
        if (data == null) {
            return false;
        }

        boolean retry = false;
        // The lookup uses err_code from the ApiError argument, while the chosen verifier receives
        // the CodeData parsed from the raw string.
        if (verifiers.containsKey(codeData.err_code)) {
            return verifiers.get(codeData.err_code).verify(data, context);
        }

        return retry;
    }

    private static boolean verifyByInterceptor(String string, ApiError codeData, Context context) {
        if (interceptor != null) {
            return interceptor.verify(string, codeData, context);
        }

        return false;
    }
}
