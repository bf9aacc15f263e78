/*
 * Tells whether a throwable is an SSLException or a subclass of it; null yields false.
 */
package com.valsaro.minebex.net;

import javax.net.ssl.SSLException;

public class SslUtils {
    static boolean isSslException(Throwable throwable) {
        boolean shouldRetry = false;
        if (throwable instanceof SSLException) {
            shouldRetry = true;
        }
        return shouldRetry;
    }
}
