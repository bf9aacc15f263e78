/*
 * Identifies the device vendor once and caches it as an int matching the Uranus channel ids that
 * detectChannel compares against. Xiaomi is recognised by Build.MANUFACTURER, the others by
 * non-empty system properties read through reflection.
 */
package com.valsaro.android.uranus;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class RomDetector {
    /**
     * -1 until the first detectRomType call, after which it never changes.
     */
    private static int cachedRomType = -1;

    public static int detectRomType() {
        if (cachedRomType >= 0) {
            return cachedRomType;
        }
        // Checks run in this order and the first match wins; a device matching none gets 4, the
        // CHANNEL_XINGE id.
        if (isXiaomi()) {
            cachedRomType = 1;
        } else if (isOppo()) {
            cachedRomType = 2;
        } else if (isEmui()) {
            cachedRomType = 7;
        } else if (isVivo()) {
            cachedRomType = 5;
        } else {
            cachedRomType = 4;
        }
        return cachedRomType;
    }

    private static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static boolean isEmui() {
        return hasSystemProperty("ro.build.version.emui");
    }

    private static boolean isOppo() {
        return hasSystemProperty("ro.build.version.opporom");
    }

    private static boolean isVivo() {
        return hasSystemProperty("ro.vivo.os.version");
    }

    private static boolean hasSystemProperty(String property) {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method getProperty = clz.getDeclaredMethod("get", String.class);
            // Reflection ignores the receiver for a static method; any failure, such as a missing
            // class or method, counts as the property being absent.
            String emuiVersionStr = (String) getProperty.invoke(clz, property);
            return !TextUtils.isEmpty(emuiVersionStr);
        } catch (Throwable t) {
            if (LogConfig.debugEnabled) {
                Log.d(LogConfig.TAG, t.getMessage(), t);
            }
            return false;
        }
    }
}
