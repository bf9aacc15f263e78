/*
 * Tells whether the app runs in an emulator or inside another app's sandbox (a virtual-app
 * container), from the build's fingerprint and hardware and from where the app's files live.
 */
package com.valsaro.minebex.utils.detect;

import android.content.Context;
import android.os.Build;

final class SandboxChecker {
    private SandboxChecker() {}

    static boolean isSandboxed(Context context) {
        return isEmulator() || isInVirtualContainer(context);
    }

    private static boolean isEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || hardware.contains("goldfish") || hardware.contains("ranchu")
                || String.valueOf(Build.MODEL).contains("Emulator") || String.valueOf(Build.PRODUCT).contains("sdk");
    }

    /**
     * A container app hosts this app's files under its own package's folder.
     */
    private static boolean isInVirtualContainer(Context context) {
        if (context == null || context.getFilesDir() == null) {
            return false;
        }
        String path = context.getFilesDir().getPath();
        return path.contains("/data/") && !path.contains(context.getPackageName());
    }
}
