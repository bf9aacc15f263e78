/*
 * Shows toasts after rejecting a null context or empty text, and skips them when the context is an
 * activity that is already dead. When ToastConfig enables the custom toast, the text goes into the
 * tv_content view of a DToast, which is then positioned. Otherwise the text goes to the shared
 * ToastUtils.showShort helper. Exceptions from either path are caught and printed, so a failed
 * toast never reaches the caller. showOnUiThread builds a platform Toast on the top activity
 * instead, and moves to the main looper when it is called from another thread.
 */
package com.valsaro.beifanli.base.utils.toast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.beifanli.base.R;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.tencent.bugly.crashreport.BuglyLog;

/**
 * Toast工具类：统一控制各种类型的显示
 */
public class ToastUtil {
    private static final String TAG = "ToastUtil";
    /**
     * Passed as the y offset alongside Gravity.CENTER for the custom centre toasts; showBottom and
     * showCenterInternal pass 0 instead.
     */
    public final static int DEFAULT_Y_OFFSET = 30;

    /**
     * Only an Activity context is checked for being dead; an application or other context goes
     * straight to showCenter, which still rejects null and empty text.
     */
    public static void show(Context context, String msg) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (BdUtils.isActivityDead(activity)) {
                // activity已被销毁时不再弹toast
                return;
            }
        }
        showCenter(context, msg);
    }

    /**
     * 显示吐司，在屏幕中间显示
     */
    public static void showCenter(Context context, String msg) {
        if (context == null) {
            // context为null时直接返回
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            // 文案为空时直接返回
            return;
        }
        try {
            if (ToastConfig.isUseDtoast()) {
                final IToast toast = DToast.make(context);
                // The custom toast's own view is reused and its tv_content filled in place; if the
                // layout has no such id the toast is shown unchanged.
                View customView = toast.getView();
                final TextView tvContent = customView.findViewById(R.id.tv_content);
                if (tvContent != null) tvContent.setText(msg);
                toast.setGravity(Gravity.CENTER, 0, DEFAULT_Y_OFFSET).show();
            } else {
                // The fallback ignores the context and always uses the short duration.
                com.valsaro.minebex.utils.ToastUtils.showShort(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示吐司，在屏幕中间显示，time较长
     */
    public static void showCenterLong(Context context, String msg) {
        if (context == null) {
            // context为null时直接返回
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            // 文案为空时直接返回
            return;
        }
        try {
            if (ToastConfig.isUseDtoast()) {
                final IToast toast = DToast.make(context);
                View customView = toast.getView();
                final TextView tvContent = customView.findViewById(R.id.tv_content);
                if (tvContent != null) tvContent.setText(msg);
                // Same path as showCenter except for showLong; the fallback below calls showShort,
                // so the long duration applies only on the custom branch.
                toast.setGravity(Gravity.CENTER, 0, DEFAULT_Y_OFFSET).showLong();
            } else {
                com.valsaro.minebex.utils.ToastUtils.showShort(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据资源id显示吐司
     *
     * @param context
     * @param resId   文案的资源id
     */
    public static void showResource(Context context, int resId) {
        // The text is resolved from the application resources, not from context, and getText
        // throws for an unknown resId before any of show's guards run.
        CharSequence msg = AppGlobals.getApplication().getResources().getText(resId);
        if (!TextUtils.isEmpty(msg)) {
            show(context, msg.toString());
        }
    }

    /**
     * 在屏幕底部显示吐司
     */
    public static void showBottom(Context context, String msg) {
        if (context == null) {
            // context为null时直接返回
            return;
        }
        // Only null is rejected here, so an empty string still shows a toast, unlike the centre
        // variants.
        if (msg == null) {
            // 文案为null时直接返回
            return;
        }
        try {
            if (ToastConfig.isUseDtoast()) {// 自定义
                // Unlike the centre variants, a fresh layout_toast_center view is inflated and
                // installed with setView, then anchored bottom-centre with no offset.
                View customView = View.inflate(context, R.layout.layout_toast_center, null);
                TextView tvContent = customView.findViewById(R.id.tv_content);
                if (tvContent != null) tvContent.setText(msg);
                DToast.make(context).setView(customView).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0).showLong();
            } else {
                com.valsaro.minebex.utils.ToastUtils.showShort(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancel() {
        // Delegates only to DToast.cancel.
        DToast.cancel();
    }

    // 在主线程显示toast
    public static void showOnUiThread(final String text) {
        // On the main thread the toast is shown synchronously. From any other thread it is posted
        // through a Handler on the main looper, because views must be touched on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showCenterInternal(text);
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showCenterInternal(text);
            }
        });
    }

    public static void showCenterInternal(String text) {
        // Uses the current top activity instead of a passed context; with none available, the text
        // is logged as an error and nothing is shown.
        Activity activity = AppGlobals.getTopActivity();
        if (activity == null) {
            BuglyLog.e(TAG, "showCenterInternal error: " + text);
            return;
        }
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(text);
        toast.show();
    }

}
