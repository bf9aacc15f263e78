/*
 * Builds a generic message dialog with a confirm button and an optional cancel button and title,
 * and reports button taps to a DecisionListener. Taps do not dismiss the dialog; the listener
 * receives the dialog and decides what to do with it.
 */
package com.valsaro.beifanli.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.beifanli.base.R;

public class DecisionDialog extends Dialog {

    /**
     * listener must be non-null, since both click handlers call it without a check; an empty title
     * or cancel text hides that view.
     */
    public DecisionDialog(Context context, String titleString, String messageString, String cancelString, String confirmString, final DecisionListener listener) {
        super(context, R.style.HBCustomContentDialogTheme);
        setContentView(R.layout.layout_dialog_decision_common);
        TextView tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        TextView tvCancel = findViewById(R.id.tvCancel);
        // With no cancel text only the confirm button remains, so its right-alignment rule is
        // swapped for horizontal centring.
        if (TextUtils.isEmpty(cancelString)) {
            tvCancel.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvConfirm.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCancel(DecisionDialog.this);
                }
            });
            tvCancel.setText(cancelString);
        }
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(DecisionDialog.this);
            }
        });
        tvConfirm.setText(confirmString);
        TextView tvTitle = findViewById(R.id.tvTitle);
        if (TextUtils.isEmpty(titleString)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(titleString);
        }
        TextView tvMessage = findViewById(R.id.tvMessage);
        tvMessage.setText(messageString);
        // The back key cancels without notifying the listener; outside taps are ignored.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public interface DecisionListener {

        void onCancel(DecisionDialog decisionDialog);

        void onConfirm(DecisionDialog decisionDialog);
    }
}
