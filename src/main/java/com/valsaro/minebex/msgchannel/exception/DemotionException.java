/*
 * Checked exception that can carry an optional message.
 */
package com.valsaro.minebex.msgchannel.exception;

public class DemotionException extends Exception {

    public DemotionException() {
    }

    public DemotionException(String message) {
        super(message);
    }

}
