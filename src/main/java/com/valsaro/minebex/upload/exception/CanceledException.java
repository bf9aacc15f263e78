/*
 * Checked exception carrying only a message, signalling that an upload was canceled.
 */
package com.valsaro.minebex.upload.exception;

/**
 * 取消上传
 */

public class CanceledException extends Exception {
    public CanceledException(String message) {
        super(message);
    }
}
