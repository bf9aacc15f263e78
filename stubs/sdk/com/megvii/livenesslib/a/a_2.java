/*
 * Stand-in for the Megvii liveness library's obfuscated helper that builds the licence request id
 * (a device-bound SDK that no registry serves). c(Context) gives an id made of the package name and the
 * Android id; nothing is ever licensed with it (see LivenessLicenseManager).
 */
package com.megvii.livenesslib.a;

import android.content.Context;
import android.provider.Settings;

public class a_2 {

    public static String c(Context context) {
        return context.getPackageName() + ":" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
