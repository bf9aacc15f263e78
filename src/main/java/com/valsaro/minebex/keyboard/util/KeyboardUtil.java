/*
 * Provides two separate services. Instances watch an Activity's decor view for layout changes and
 * report when the system soft keyboard appears or disappears. The static helpers hide or
 * force-show the soft keyboard for a given view or for an Activity's focused view. An instance
 * reports nothing until addLayoutListener is called, and removeLayoutListener detaches that same
 * layoutListener object.
 */
package com.valsaro.minebex.keyboard.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.valsaro.minebex.utils.CommonUtils;

/**
 * 用于检测键盘隐藏、显示情况
 */

public class KeyboardUtil {
/*
* PS：
* addLayoutListener()(可以考虑在onWindowFocusChanged()或onResume()中进行该处调用)
* removeLayoutListener(）(可以考虑在onDestroy()中进行该处调用)
*/

    private View decorView;
    /**
     * Minimum covered height, 70dp converted to pixels, for the keyboard to count as shown.
     */
    private int keyboardHeightThreshold;
    /**
     * Last reported state; callbacks fire only when this value flips.
     */
    private boolean keyboardShowing = false;
    private OnKeyboardListener listener;

    public KeyboardUtil(Activity act) {
        decorView = act.getWindow().getDecorView();
        keyboardHeightThreshold = CommonUtils.dpToPx(act, 70.0f);
    }

    public void addLayoutListener() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void removeLayoutListener() {
        // Before JELLY_BEAN only the older removeGlobalOnLayoutListener name exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            //r will be populated with the coordinates of your view that area still visible.
            decorView.getWindowVisibleDisplayFrame(r);
            int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
            // Screen height below the visible frame. Example: a 1920 px screen with visible bottom
            // 1100 gives 820, which counts as shown at density 3, where the threshold is 210 px. A
            // bottom of 1850 gives 70, which counts as hidden.
            int heightDiff = screenHeight - r.bottom;
            if (heightDiff >= keyboardHeightThreshold) {
                // 软键盘显示了
                if (listener != null && !keyboardShowing) {
                    listener.onKeyboardShown(heightDiff);
                    keyboardShowing = true;
                }
            } else {
                // 软键盘隐藏了
                if (listener != null && keyboardShowing) {
                    listener.onKeyboardHidden();
                    keyboardShowing = false;
                }
            }
        }
    };

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.listener = listener;
    }

    public interface OnKeyboardListener {

        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity act) {
        // With no focused view there is no window token to hide from, so nothing happens.
        if (act == null || act.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) act
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * 显示软键盘
     */
    public static void showKeyboard(final View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED is passed to a toggle, so calling this while the keyboard is open may close
        // it instead.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(final View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
