/*
 * Resizes an activity's content view so that it ends where the visible window area ends, shrinking
 * it while a soft keyboard covers the bottom. attach registers a layout listener on the content's
 * first child, and that listener holds the only reference to the watcher.
 */
package com.valsaro.minebex.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 键盘高度监听
 */
public final class KeyboardHeightWatcher {
    private static final int MIN_KEYBOARD_HEIGHT = 4;
    private View decorView;
    private View contentChild;
    private FrameLayout.LayoutParams contentLayoutParams;
    private Rect visibleRect = new Rect();
    private int lastVisibleBottom;

    public static void attach(Activity activity) {
        new KeyboardHeightWatcher(activity);
    }

    private KeyboardHeightWatcher(Activity activity) {
        decorView = activity.getWindow().getDecorView();

        FrameLayout contentLayout = activity.findViewById(android.R.id.content);
        contentChild = contentLayout.getChildAt(0);
        contentChild.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustForKeyboard();
                    }
                });
        contentLayoutParams = (FrameLayout.LayoutParams) contentChild.getLayoutParams();

    }

    private void adjustForKeyboard() {
        decorView.getWindowVisibleDisplayFrame(visibleRect);

        // lastVisibleBottom starts at 0, so the first layout pass sets a height. The check also
        // keeps the requestLayout below from re-triggering work on every pass.
        if (visibleRect.bottom != lastVisibleBottom) {
            int decorBottom = decorView.getBottom();
            // For example, a decor bottom of 1920 and a visible bottom of 1200 give 720, so with a
            // decor height of 1920 the content gets 1200.
            int keyboardHeight = decorBottom - visibleRect.bottom;

            contentLayoutParams.height = decorView.getHeight() - keyboardHeight;
            contentChild.requestLayout();
            lastVisibleBottom = visibleRect.bottom;
        }
    }
}
