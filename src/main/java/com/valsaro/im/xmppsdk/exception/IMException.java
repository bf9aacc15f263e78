/*
 * The IM client cannot log in with what it has.
 */
package com.valsaro.im.xmppsdk.exception;

public class IMException extends Exception {

    public IMException(String message) {
        super(message);
    }
}
