/*
 * Error value sent back to the page: a numeric code from 1 to 4 with a short English message,
 * built through one factory per code or through the public constructor for any other pair.
 */
package com.valsaro.android.hbhybrid;

/**
 * 返回给页面的错误：HybridBridge 把 code 和 message 交给 WebViewJavascriptBridge.actionDidFinish。
 */
public class HybridActionError {

    public static final int CODE_INVALID_PARAM = 1;
    public static final int CODE_FAILED = 2;
    public static final int CODE_ACCESS_DENIED = 3;
    public static final int CODE_USER_DENIED = 4;

    /**
     * Public and mutable, so a caller may change code or message after the error is built.
     */
    public int code;
    public String message;

    public HybridActionError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * @param param 出错的参数名或说明
     */
    public static HybridActionError getInvalidParamError(String param) {
        return new HybridActionError(CODE_INVALID_PARAM, "invalid param: " + param);
    }

    public static HybridActionError getFailedError() {
        return new HybridActionError(CODE_FAILED, "failed");
    }

    /** 页面的域名不在白名单内 */
    public static HybridActionError getAccessDeniedError() {
        return new HybridActionError(CODE_ACCESS_DENIED, "access denied");
    }

    /** 用户拒绝（如拒绝授权） */
    public static HybridActionError getUserDeniedError() {
        return new HybridActionError(CODE_USER_DENIED, "user denied");
    }

    @Override
    public String toString() {
        // Prints, for example, HybridActionError{code=1, message='invalid param: url'}.
        return "HybridActionError{code=" + code + ", message='" + message + "'}";
    }
}
