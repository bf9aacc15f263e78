/*
 * Has no members; the private constructor prevents instances.
 */
package com.valsaro.minebex.rtlog;

public final class RtLogUtils {

    private RtLogUtils() {
    }
}
