/*
 * Stand-in for Huawei HMS push (com.huawei.hms), which no registry here serves: a push service is
 * not rebuilt, so a token request answers with no token and no message arrives by itself.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
