/*
 * Has no members; the private constructor prevents instances.
 */
package com.minebex.android.compat;

public final class CompatUtils {

    private CompatUtils() {}

}
