/*
 * Shows text through one shared, centered Toast held in a static field. A new message replaces the
 * text and duration of the existing toast rather than creating another one.
 */
package com.valsaro.minebex.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.valsaro.minebex.AppGlobals;

public class ToastUtils {

    private static Toast toast;

    public static void showLong(CharSequence s) {
        // Null or empty text is ignored, and the current toast is left as it is.
        if (TextUtils.isEmpty(s)) {
            return;
        }
        try {
            // Gravity is set only when the toast is created. After `cancel` drops it, the next
            // call builds a fresh, centered toast.
            if (toast == null) {
                toast = Toast.makeText(AppGlobals.getApplication(), s, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setText(s);
            } else {
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setText(s);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showShort(CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        try {
            if (toast == null) {
                toast = Toast.makeText(AppGlobals.getApplication(), s, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setText(s);
            } else {
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setText(s);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showResId(int resId) {
        // Resource strings are always shown with long duration.
        showLong(AppGlobals.getApplication().getResources().getText(resId));
    }

    /**
     * Setting the field to null forces the next show to create a new Toast.
     */
    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
