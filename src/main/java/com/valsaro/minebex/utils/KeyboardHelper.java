/*
 * Detects the soft keyboard by watching global layouts of the activity's decor view and comparing
 * its visible frame with the screen height. The layout listener updates keyboardShowing and
 * keyboardHeight and calls OnKeyboardListener only on show and hide transitions. startListening
 * and stopListening attach and detach it. Static helpers hide or show the keyboard directly
 * through InputMethodManager.
 */
package com.valsaro.minebex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * 监听系统键盘显示和隐藏的助手
 */
public class KeyboardHelper {

    private View rootView;
    private boolean keyboardShowing = false;
    private int keyboardHeight;
    /**
     * 70dp in pixels; smaller gaps below the visible frame are not treated as a keyboard.
     */
    private int minKeyboardHeight;
    private OnKeyboardListener listener;

    
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect frame = new Rect();
            rootView.getWindowVisibleDisplayFrame(frame);
            int screenHeight = rootView.getContext().getResources().getDisplayMetrics().heightPixels;
            // Height hidden below the visible frame: on a 1920px screen with frame.bottom at 1200,
            // keypadHeight is 720, which is above the threshold, so the keyboard counts as shown.
            int keypadHeight = screenHeight - frame.bottom;

            if (keypadHeight >= minKeyboardHeight) {
                // 键盘显示
                keyboardHeight = keypadHeight;
                // Edge-triggered: callbacks fire only when the state changes, and the state only
                // changes while a listener is set.
                if (listener != null && !keyboardShowing) {
                    listener.onKeyboardShown(keypadHeight);
                    keyboardShowing = true;
                }
            } else {
                // 键盘隐藏
                if (listener != null && keyboardShowing) {
                    // Reports the last shown height, because the current gap is below the
                    // threshold.
                    listener.onKeyboardHidden(keyboardHeight);
                    keyboardShowing = false;
                }
            }
        }
    };

    public KeyboardHelper(Activity activity) {
        this.rootView = activity.getWindow().getDecorView();
        this.minKeyboardHeight = CommonUtils.dpToPx(activity, 70.0F);
    }

    /**
     * 开始监听键盘状态
     */
    public void startListening() {
        // Pair each call with stopListening, since the view tree keeps this listener and, through
        // it, this helper.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 停止监听键盘状态
     */
    public void stopListening() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    /**
     * 返回键盘最后显示的高度
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * 软键盘显示隐藏监听器
     */
    public interface OnKeyboardListener {
        /**
         * 键盘显示回调
         *
         * @param keyboardHeight 键盘高度
         */
        void onKeyboardShown(int keyboardHeight);

        /**
         * 键盘隐藏回调
         *
         * @param keyboardHeight 键盘高度
         */
        void onKeyboardHidden(int keyboardHeight);
    }

    /**
     * 隐藏输入键盘
     */
    public static void hideKeyboard(Activity activity) {
        // No-op when nothing has focus, because hiding needs the focused view's window token.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(),0);
        }
    }

    /**
     * 显示输入键盘
     */
    public static void showKeyboard(final View editText) {
        // Focus is requested first so the input method has a focused view to attach to.
        editText.requestFocus();
        final InputMethodManager inputManager = (InputMethodManager) editText.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText,0);
    }
}
