/*
 * Pairs an int result code with a message; the constants give the failure codes 1 and 20 to 25,
 * and 100 for success.
 */
package com.valsaro.minebex.util;

public class ErrorInfo {

    public static final int CODE_FAILED = 1;
    public static final int CODE_PARAM_INVALID = 20;
    public static final int CODE_AUTH_FAILED = 21;
    public static final int CODE_TIMEOUT = 22;
    public static final int CODE_CANCELED = 23;
    public static final int CODE_SERVER_ERROR = 24;
    public static final int CODE_UNKNOWN = 25;

    public static final int CODE_SUCCESS = 100;

    public int code;

    public String message;

    public ErrorInfo(int code, String message) {
        this.message = message;
        this.code = code;
    }
}
