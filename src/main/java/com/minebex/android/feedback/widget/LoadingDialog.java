/*
 * Non-cancelable dialog with a spinner and a text to its right, built in code. The message can be
 * given at construction or replaced through showMessage, which also shows the dialog; since back
 * presses do not close it, the caller must dismiss it.
 */
package com.minebex.android.feedback.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带文字的加载框
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16dp converted to pixels, e.g. 48 at density 3, used around the content and between
        // spinner and text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        messageView.setText(message);
        layout.addView(messageView);
        // -2 is WRAP_CONTENT for both sides, so the dialog takes the size of the spinner and text.
        setContentView(layout, new ViewGroup.LayoutParams(-2, -2));
    }

    public void showMessage(String message) {
        messageView.setText(message);
        show();
    }
}
