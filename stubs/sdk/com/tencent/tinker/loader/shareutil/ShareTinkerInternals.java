/*
 * Stand-in for Tencent Tinker (hot patching), which no registry here serves with these classes:
 * whether the VM is ART.
 */
package com.tencent.tinker.loader.shareutil;

import android.os.Build;

public class ShareTinkerInternals {
    public static boolean isVmArt() {
        return Build.VERSION.SDK_INT >= 21;
    }
}
