/*
 * Stand-in for FreeReflection (me.weishu.reflection), which no registry serves. On a device it lifts
 * Android's hidden-API restriction for the app; the JVM host has no such restriction, so unseal
 * has nothing to do and reports success (0), as the library does when no lifting is needed.
 */
package me.weishu.reflection;

import android.content.Context;

public final class Reflection {
    private Reflection() {
    }

    public static int unseal(Context context) {
        return 0;
    }
}
