/*
 * Stand-in for the LoadedApkHuaWei library (com.llew.huawei.verifier), which no registry serves. On
 * Huawei ROMs it lifts the per-app limit on registered receivers; other systems, this host among
 * them, need nothing, which is what hookHuaWeiVerifier(Context) does here.
 */
package com.llew.huawei.verifier;

import android.content.Context;

public final class LoadedApkHuaWei {
    private LoadedApkHuaWei() {
    }

    public static void hookHuaWeiVerifier(Context context) {
    }
}
