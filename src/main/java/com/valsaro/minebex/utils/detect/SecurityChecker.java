/*
 * Facade that lets callers ask combined questions of the sandbox, hook and framework checkers.
 */
package com.valsaro.minebex.utils.detect;

import android.content.Context;

public final class SecurityChecker {
    private SecurityChecker() {}

    /**
     * Always returns false, whatever the device.
     */
    @Deprecated
    public static boolean isLegacyRooted() {
        return false;
    }

    public static boolean isSandboxed(Context context) {
        return SandboxChecker.isSandboxed(context);
    }

    /**
     * True if any of the checks in {@link HookDetector} reports a hit.
     */
    public static boolean isEnvironmentUnsafe(Context context) {
        // Short-circuits in order, so the socket bind, with its lasting side effect, runs only
        // when the earlier checks find nothing.
        return HookDetector.isFilesDirSuspicious(context) ||
                HookDetector.hasHookInMaps() ||
                HookDetector.hasSuspiciousProcess() ||
                HookDetector.isLocalSocketBound("");
    }

    public static boolean hasFrameworkHook() {
        return HookFrameworkChecker.isHookInStackTrace() || HookFrameworkChecker.isHookClassLoaded();
    }
}
