/*
 * Pairs a success flag with a message, both public and set once at construction.
 */
package com.valsaro.beifanli.base.event;

public class OperationResult {
    public boolean success;
    public String message;

    public OperationResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
