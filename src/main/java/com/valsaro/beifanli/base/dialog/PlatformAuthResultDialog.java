/*
 * Shows a single-button dialog with the given text; the button closes it first and then calls the
 * listener with a null view.
 */
package com.valsaro.beifanli.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valsaro.beifanli.base.R;

public class PlatformAuthResultDialog extends Dialog {

    public PlatformAuthResultDialog(Context context, String toastText, View.OnClickListener listener) {
        super(context, R.style.HBCustomContentDialogTheme);
        setContentView(R.layout.dialog_platform_auth_result);
        findViewById(R.id.btConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(null);
            }
        });
        TextView tvMessage = findViewById(R.id.tvMessage);
        tvMessage.setText(toastText);
        // The back key closes the dialog without calling the listener; outside taps do nothing.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
