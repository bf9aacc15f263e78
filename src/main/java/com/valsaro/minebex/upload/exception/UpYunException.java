/*
 * Checked exception with a message for failed UpYun communication; the fixed serialVersionUID pins
 * its serialized form.
 */
package com.valsaro.minebex.upload.exception;

/**
 * 又拍云何通信异常
 */

public class UpYunException extends Exception {

    private static final long serialVersionUID = 3854772125385537971L;

    public UpYunException(String message) {
        super(message);
    }
}
