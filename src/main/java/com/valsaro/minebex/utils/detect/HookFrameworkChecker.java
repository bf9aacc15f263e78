/*
 * Looks for the Xposed and Substrate hooking frameworks: in the current stack or among the
 * loadable classes.
 */
package com.valsaro.minebex.utils.detect;

/**
 * Two separate checks for the Xposed and Substrate hooking frameworks: whether any frame of the
 * current call stack lies in their packages, and whether one of their known classes can be found;
 * neither keeps state.
 */
final class HookFrameworkChecker {
    private HookFrameworkChecker() {}

    private static final String[] HOOK_CLASSES = {
            "de.robv.android.xposed.XposedBridge",
            "com.saurik.substrate.MS"
    };

    static boolean isHookInStackTrace() {
        // A new Throwable records the stack of this very call, so the check sees every frame
        // between the thread's start and here.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String className = element.getClassName();
            if (className.startsWith("de.robv.android.xposed") || className.startsWith("com.saurik.substrate")) {
                return true;
            }
        }
        return false;
    }

    static boolean isHookClassLoaded() {
        for (String name : HOOK_CLASSES) {
            try {
                // Passing false looks the class up without running its static initializer; any
                // Throwable counts as not found, and the next name is tried.
                Class.forName(name, false, ClassLoader.getSystemClassLoader());
                return true;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }
}
