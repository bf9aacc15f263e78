/*
 * Shows a loading dialog when a request starts and hides it when the request ends. It consults the
 * shared request map so that one dialog can cover several concurrent type-1 requests. Data and
 * errors leave the dialog alone.
 */
package com.valsaro.minebex.frame.loadstrategy;

import android.app.Dialog;

import com.valsaro.minebex.frame.Request;

import java.util.Map;

public class DialogLoadingView extends LoadingView {

    private Dialog dialog;
    private Map<String, Request> requests;

    public DialogLoadingView(Dialog dialog, Map<String, Request> requests) {
        this.dialog = dialog;
        this.requests = requests;
    }

    @Override
    public void start() {
        // Checking isShowing keeps repeated start calls from showing a dialog that is already
        // visible.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onData(Object data) {

    }

    @Override
    public void onError() {

    }

    @Override
    public void dismiss() {
        releaseDialog();
    }

    private void releaseDialog() {
        // count dialog-type requests that are still running; dismiss only when this is the last one
        int count = 0;
        if (requests != null) {
            for (Map.Entry<String, Request> entry : requests.entrySet()) {
                if (entry.getValue().getLoadingType() == 1 && !entry.getValue().isFinish()) {
                    count++;
                }
            }
        }

        // With two unfinished type-1 requests, count is 2 and the dialog stays up for the other
        // one. With only one still unfinished, count is 1 and the dialog is dismissed.
        if (count <= 1 && dialog != null) {
            dialog.dismiss();
        }
        // Clearing both references turns any later dismiss into a no-op, because the dialog is
        // then null.
        dialog = null;
        requests = null;
    }
}
