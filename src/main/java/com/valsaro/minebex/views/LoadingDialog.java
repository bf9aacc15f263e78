/*
 * Shows a modal loading dialog that takes its styling from the shared LoadingDialogConfig when it
 * is created, and that can dismiss itself after a countdown. The message can be given at
 * construction or later through setMessage. setCountdown must be called before show, because show
 * schedules the first tick only when remainingSeconds is nonzero. Each tick runs on the handler,
 * decrements the count and reschedules itself one second later until the count reaches zero.
 */
package com.valsaro.minebex.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.minebex.base.R;

public class LoadingDialog extends Dialog {

    private LinearLayout container;
    private TextView messageView;
    private String message = null;
    private int remainingSeconds;
    /**
     * Example: setCountdown(3) then show() ticks at 1s leaving 2, at 2s leaving 1, and at 3s
     * reaching 0 and dismissing. A negative count dismisses on the first tick because the check is
     * <= 0.
     */
    private Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            remainingSeconds--;
            if (remainingSeconds <= 0)
                dismiss();
            else
                sendEmptyMessageDelayed(0, 1000);
        }

    };

    @Deprecated
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Deprecated
    public LoadingDialog(Context context, int theme,
                         String message) {
        super(context, theme);
        this.message = message;
    }

    public LoadingDialog(Context context) {
        // A null message leaves the message view hidden, since onCreate hides it when the message
        // is empty.
        this(context, null);
    }

    public LoadingDialog(Context context, String message) {
        this(context, R.style.Theme_Minebex_LoadingViewDialog, message);
    }

    @Deprecated
    public LoadingDialog(Context context, int theme,
                         int resId) {
        this(context, theme, context.getString(resId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        container = findViewById(R.id.ll_container);

        // A value of -1 means unset, so the layout keeps its own background. Padding is applied
        // only when both axes are set, so setting just one of them has no effect.
        if (LoadingDialogConfig.getInstance().backgroundRes != -1)
            container.setBackgroundResource(LoadingDialogConfig.getInstance().backgroundRes);
        if (LoadingDialogConfig.getInstance().verticalPadding != -1
                && LoadingDialogConfig.getInstance().horizontalPadding != -1) {
            container.setPadding(LoadingDialogConfig.getInstance().horizontalPadding,
                    LoadingDialogConfig.getInstance().verticalPadding, LoadingDialogConfig.getInstance().horizontalPadding,
                    LoadingDialogConfig.getInstance().verticalPadding);
        }

        messageView = findViewById(R.id.text_loading);
        if (!TextUtils.isEmpty(message) && LoadingDialogConfig.getInstance().messageVisible) {
            messageView.setVisibility(View.VISIBLE);
            // The config text size is taken in dip, so it scales with screen density.
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoadingDialogConfig.getInstance().textSize);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();
        if (remainingSeconds != 0) {
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    public void setMessage(String loadingMsg) {
        message = loadingMsg;
        // Before onCreate the view is null, so only the field is stored and onCreate shows it
        // later. Afterwards an empty message keeps the old text, and a view hidden at creation
        // stays hidden.
        if (messageView != null && !TextUtils.isEmpty(loadingMsg))
            messageView.setText(message);
    }

    public void setCountdown(int countdownSeconds) {
        this.remainingSeconds = countdownSeconds;
        // A running countdown makes the dialog non-cancelable so back cannot close it before the
        // timer ends. Zero leaves cancelability as it was.
        if (countdownSeconds != 0) {
            setCancelable(false);
        }
    }

}
