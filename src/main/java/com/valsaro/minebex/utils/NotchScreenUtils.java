/*
 * Detects whether the screen has a notch and reports the cutout's safe insets. On API 28 and
 * later, the platform DisplayCutout from the decor view's root insets is checked first. After that
 * come the same vendor probes used on API 26 and 27: a system property read through reflection,
 * two reflective calls to vendor utility classes, and a package manager feature flag. Any single
 * probe answering true is enough. The platform check depends on the window being attached, because
 * root insets are null before that.
 */
package com.valsaro.minebex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;

/**
 * <p>
 * 用来检测Android设置是否刘海屏，以及刘海屏的区域范围，仅做参考。
 * </p>
 */
public final class NotchScreenUtils {

    /**
     * Passed unchanged as the argument to the reflective isFeatureSupport call.
     */
    public static final int FT_NOTCH_FEATURE = 0x00000020;

    private NotchScreenUtils() {
    }

    /**
     * 通过 window.getDecorView() 得到 DisplayCutout 实例，但此 API 只有在 API level >= 28 时才能使用
     */
    public static DisplayCutout getDisplayCutout(Activity activity) {
        View v = activity.getWindow().getDecorView();
        // The SDK check guards getDisplayCutout, which needs API 28. Null root insets, as before
        // the view is attached, lead to a null result.
        if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = v.getRootWindowInsets();
            if(insets != null) {
                return insets.getDisplayCutout();
            }
        }
        return null;
    }

    public static boolean hasNotch(Activity activity) {
        // The two checks cover disjoint SDK ranges, so on any device at most one of them does real
        // work.
        return hasNotchLegacy(activity) || hasNotchApi28Plus(activity);
    }

    private static boolean hasNotchLegacy(Activity activity) {
        // Only API 26 and 27 (from O up to, but not including, P) are probed here; every other
        // level returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }

        return hasSystemPropertyFlag("ro.miui.notch", activity)
                || hasHuaweiNotch(activity) || hasOppoNotch(activity) || hasFtNotch(activity);
    }

    private static boolean hasNotchApi28Plus(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }

        return NotchScreenUtils.getDisplayCutout(activity) != null
                || hasSystemPropertyFlag("ro.miui.notch", activity)
                || hasHuaweiNotch(activity)
                || hasOppoNotch(activity)
                || hasFtNotch(activity);
    }

    private static boolean hasSystemPropertyFlag(String key, Activity activity) {
        int result = 0;
        // The reflective read runs only when Build.MANUFACTURER matches. Otherwise result stays 0
        // and the answer is false.
        if (isXiaomiDevice()) {
            Class clz;
            try {
                clz = activity.getClassLoader().loadClass("android.os.SystemProperties");
                Method method = clz.getMethod("getInt", new Class[]{String.class, Integer.TYPE});
                // Calls the hidden SystemProperties.getInt through reflection with a default of 0.
                // Only the value 1 counts as a notch, and any reflection failure leaves 0.
                result = (Integer) method.invoke(clz, new Object[]{key, 0});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result == 1;
    }

    /**
     * 是否为华为刘海屏
     */
    private static boolean hasHuaweiNotch(Context context) {
        // A missing class or method throws inside the try and yields false. Other Throwables also
        // yield false but are swallowed without logging.
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // ignore
        }
        return false;
    }

    /**
     * 通过 android.util.FtFeature 判断是否为刘海屏
     */
    private static boolean hasFtNotch(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("android.util.FtFeature");
            Method get = hwNotchSizeUtil.getMethod("isFeatureSupport", int.class);
            // Follows the same reflective pattern: if the class or method cannot be found, the
            // result is false.
            return (boolean) get.invoke(hwNotchSizeUtil, FT_NOTCH_FEATURE);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // ignore
        }
        return false;
    }

    /**
     * 是否为oppo 刘海屏
     */
    private static boolean hasOppoNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean isXiaomiDevice() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * 刘海屏区域
     * @return 刘海屏区域
     */
    public static Rect getSafeInsets(Activity activity) {
        Rect rect = getSafeInsetRect(activity);
        // Null below API 28, or whenever the insets or the cutout are unavailable.
        return rect != null ? rect : null;
    }

    private static Rect getSafeInsetRect(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                View view = activity.getWindow().getDecorView();
                if (view != null) {
                    // A null root insets or cutout throws a NullPointerException here, which the
                    // catch turns into a null result.
                    DisplayCutout cutout = view.getRootWindowInsets().getDisplayCutout();
                    Rect rect = new Rect();
                    rect.left = cutout.getSafeInsetLeft();
                    rect.right = cutout.getSafeInsetRight();
                    rect.top = cutout.getSafeInsetTop();
                    rect.bottom = cutout.getSafeInsetBottom();
                    return rect;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
