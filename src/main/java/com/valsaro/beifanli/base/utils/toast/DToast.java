/*
 * Wraps one platform Toast per instance, built on the application context with a view inflated
 * from layout_toast_center. Each setter passes through to that Toast and returns this for
 * chaining. The static current field is shared by every instance, and show cancels whatever it
 * holds before recording and showing its own toast.
 */
package com.valsaro.beifanli.base.utils.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valsaro.beifanli.base.R;

/**
 * The app's toast: a platform Toast showing layout_toast_center (or the view set on it); one at a
 * time, a new one replaces the one showing.
 */
public class DToast implements IToast {

    private static Toast current;

    private final Toast toast;

    private DToast(Context context) {
        // The Toast keeps the application context, not the caller's, while the view below is
        // inflated with the given context.
        toast = new Toast(context.getApplicationContext());
        toast.setView(View.inflate(context, R.layout.layout_toast_center, null));
    }

    public static IToast make(Context context) {
        return new DToast(context);
    }

    public static void cancel() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    @Override
    public View getView() {
        return toast.getView();
    }

    @Override
    public IToast setView(View view) {
        toast.setView(view);
        return this;
    }

    @Override
    public IToast setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    @Override
    public void show() {
        show(Toast.LENGTH_SHORT);
    }

    @Override
    public void showLong() {
        show(Toast.LENGTH_LONG);
    }

    private void show(int duration) {
        // Cancelling first keeps toasts from queuing, so a new call replaces the toast on screen
        // at once.
        cancel();
        toast.setDuration(duration);
        // Recording the toast before showing it is what lets the static cancel, or the next show,
        // dismiss it.
        current = toast;
        toast.show();
    }
}
