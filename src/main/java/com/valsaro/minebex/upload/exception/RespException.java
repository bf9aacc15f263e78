/*
 * An HTTP answer of UpYun that is not a success, with its status code and body.
 */
package com.valsaro.minebex.upload.exception;

public class RespException extends Exception {

    private final int code;

    public RespException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int code() {
        return code;
    }
}
