/*
 * Holds one process-wide mutable String in a static field; the private constructor prevents
 * instances.
 */
package com.valsaro.minebex.utils;

public final class ValueHolder {
    public static String value;
    private ValueHolder() {
    }
}
