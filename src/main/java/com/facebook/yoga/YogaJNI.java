/*
 * Loads the native yoga library through SoLoader and, only when loading succeeds, binds the native
 * methods, passing b as the debug flag.
 */
package com.facebook.yoga;

import com.facebook.soloader.SoLoader;

public class YogaJNI {
    public static boolean b = false;
    public static int a = 4;

    public static boolean init() {
        if (SoLoader.loadLibrary("yoga")) {
            jni_bindNativeMethods(b);
            return true;
        } else {
            return false;
        }
    }

    private static native void jni_bindNativeMethods(boolean isDebugEnabled);
}
