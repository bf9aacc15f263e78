/*
 * Shows a fixed-size square dialog with a circular progress bar and a percentage text, and the
 * user cannot cancel it. The constructor inflates the layout and keeps both views. updateProgress
 * posts view updates to the UI thread of the Activity found from the stored context. showSafely
 * and dismissSafely guard show and dismiss against a repeated call or a missing or destroyed
 * Activity.
 */
package com.valsaro.minebex.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.weex.R;

/**
 * 视频加载dialog
 */

public class VideoLoadingDialog extends Dialog {

    /**
     * Width and height of the dialog in dp; both are converted to pixels with CommonUtils.dpToPx
     * when the content view is set.
     */
    private static final float DIALOG_SIZE_DP = 90F;

    protected Context context;
    private CircleProgressbar progressBar;
    private TextView progressText;

    public VideoLoadingDialog(Context ctx) {
        super(ctx, R.style.TransparentDialog);
        context = ctx;
        View root = LayoutInflater.from(ctx).inflate(R.layout.beidian_layout_loading_progress, null);
        progressBar = (CircleProgressbar) root.findViewById(R.id.progress_bar);
        progressText = (TextView) root.findViewById(R.id.tv_progress);
        setContentView(root, new ViewGroup.LayoutParams(CommonUtils.dpToPx(DIALOG_SIZE_DP),
                CommonUtils.dpToPx(DIALOG_SIZE_DP)));
        // Neither the back key nor an outside tap closes the dialog, so it stays until
        // dismissSafely or dismiss is called.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void updateProgress(final int progress) {
        // If no Activity can be found from the context, the update is dropped without notice.
        // Posting through runOnUiThread lets callers report progress from a worker thread.
        Activity activity = VideoUtils.getActivity(context);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progress);
                    // For example, progress 42 shows 保存中...42%; the value is not clamped to 0–100
                    // here.
                    progressText.setText("保存中..." + progress + "%");

                }
            });
        }
    }

    /**
     * 安全显示dialog：防止context不合法导致的crash
     */
    public void showSafely() {
        Activity activity = VideoUtils.getActivity(context);
        // The dialog is shown only when it is not already visible and its Activity exists and is
        // not destroyed.
        if (!isShowing() && activity != null && !VideoUtils.isActivityDestroyed(activity)) {
            show();
        }
    }

    /**
     * 安全隐藏dialog：仅在显示时才dismiss
     */
    public void dismissSafely() {
        if (isShowing()) {
            dismiss();
        }
    }

}
