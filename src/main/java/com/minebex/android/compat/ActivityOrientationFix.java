/*
 * Clears the fixed screen orientation of an activity whose window theme is translucent, floating
 * or swipe-to-dismiss, but only on API 26 and 27 and only for apps targeting above 26.
 * fixOrientation checks the SDK levels. isTranslucentOrFloating resolves the hidden window
 * styleable attributes against the activity's theme and asks the platform's own hidden check, or
 * reads three attributes itself if that check fails. resetScreenOrientation then writes -1 into
 * the activity's private ActivityInfo. Each reflective step catches its exception and only prints
 * the stack trace, so callers never see a failure.
 */
package com.minebex.android.compat;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ActivityOrientationFix {
    public static void fixOrientation(Activity activity) {
        // All three conditions must hold. For example, an app targeting 28 passes on an API 27
        // device, while the same app on an API 25 or API 28 device is left untouched.
        if (activity.getApplicationInfo().targetSdkVersion > 26 && Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
            boolean isTranslucentOrFloating = isTranslucentOrFloating(activity);
            if (isTranslucentOrFloating) {
                resetScreenOrientation(activity);
            }
        }

    }

    public static void resetScreenOrientation(Activity activity) {
        try {
            // -1 is the value of ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED. If the private field
            // can't be reached, the exception is printed and the declared orientation stays.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ((ActivityInfo) field.get(activity)).screenOrientation = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean isTranslucentOrFloating(Activity activity) {
        TypedArray typedArray = null;

        try {
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field fieldWindow = styleableClass.getDeclaredField("Window");
            fieldWindow.setAccessible(true);
            // The static array is read with a null receiver. obtainStyledAttributes then resolves
            // each listed window attribute against the activity's theme.
            int[] arrayOfInt = (int[]) fieldWindow.get((Object) null);
            typedArray = activity.obtainStyledAttributes(arrayOfInt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts as true, so when the styleable array can't be read the activity is treated as
        // translucent and its orientation is reset.
        boolean result = true;
        if (typedArray != null) {
            try {
                Method method = ActivityInfo.class.getDeclaredMethod("isTranslucentOrFloating", TypedArray.class);
                method.setAccessible(true);
                result = (Boolean) method.invoke((Object) null, typedArray);
            } catch (Exception ex) {
                // Runs when the hidden platform method is absent or throws. If this fallback also
                // throws, both traces are printed and result keeps its initial true.
                try {
                    result = isTranslucentOrFloatingFromAttrs(typedArray);
                } catch (Exception ex2) {
                    ex.printStackTrace();
                    ex2.printStackTrace();
                }
            }
            typedArray.recycle();
        }

        return result;
    }

    private static boolean isTranslucentOrFloatingFromAttrs(TypedArray typedArray) {
        boolean translucent = false;
        boolean swipeBack = false;
        boolean floating = false;
        int windowIsTranslucent = getStyleableId("Window_windowIsTranslucent");
        int windowSwipeToDismiss = getStyleableId("Window_windowSwipeToDismiss");
        int windowIsFloating = getStyleableId("Window_windowIsFloating");
        // getStyleableId returns 0 on failure, so only positive indices are read. An attribute
        // that isn't found leaves its flag false.
        if (windowIsTranslucent > 0) {
            translucent = typedArray.getBoolean(windowIsTranslucent, false);
        }

        // The swipe-to-dismiss flag is only read when the translucent index was also found.
        if (windowIsTranslucent > 0 && windowSwipeToDismiss > 0) {
            swipeBack = typedArray.getBoolean(windowSwipeToDismiss, false);
        }

        if (windowIsFloating > 0) {
            floating = typedArray.getBoolean(windowIsFloating, false);
        }

        return floating || translucent || swipeBack;
    }

    /**
     * Looks up a static int constant by name on the hidden styleable class and returns 0 if any
     * step of the lookup throws.
     */
    private static int getStyleableId(String resName) {
        int id = 0;

        try {
            Class<?> className = Class.forName("com.android.internal.R$styleable");
            Field field = className.getDeclaredField(resName);
            field.setAccessible(true);
            id = (Integer) field.get((Object) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }
}
