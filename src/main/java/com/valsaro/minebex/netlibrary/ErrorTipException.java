/*
 * An error whose message can be shown to the user as it is. NetClient stores the HTTP status that
 * caused it in mResposeCode.
 */
package com.valsaro.minebex.netlibrary;

public class ErrorTipException extends Exception {

    public int mResposeCode;

    public ErrorTipException(String message) {
        super(message);
    }

    public ErrorTipException(String message, Throwable cause) {
        super(message, cause);
    }
}
