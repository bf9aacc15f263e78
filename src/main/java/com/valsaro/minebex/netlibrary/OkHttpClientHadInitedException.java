/*
 * Thrown when a setting of the shared OkHttpClient's builder is changed after the client was built.
 */
package com.valsaro.minebex.netlibrary;

public class OkHttpClientHadInitedException extends RuntimeException {

    public OkHttpClientHadInitedException(String message) {
        super(message);
    }
}
