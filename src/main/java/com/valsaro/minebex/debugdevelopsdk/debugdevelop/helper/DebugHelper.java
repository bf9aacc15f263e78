/*
 * Small helpers for the debug tools: a null check, matching a root view back to its live activity
 * through the reflective activity list, and copying the top activity's info text to the clipboard
 * with a toast.
 */
package com.valsaro.minebex.debugdevelopsdk.debugdevelop.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 工具类
 */
public class DebugHelper {


    /**
     * 空指针
     */
    public static void requireNonNull(Object object, String message) {
        if (object == null) throw new NullPointerException(message + " cannot be null !");
    }


    /**
     * 通过view获取activity
     */
    public static Activity findActivityByView(View view) {

        // Null when the reflective lookup failed; entries are weak, so activities already
        // collected come back empty and are skipped.
        List<WeakReference<Activity>> activityRefList = ActivityTracker.getActivityRefs();
        if (activityRefList == null) return null;

        for (WeakReference<Activity> weakReference : activityRefList) {
            Activity activity = weakReference.get();
            if (activity == null) continue;

            // Matches only a window's root view, so passing a child view never finds an activity.
            if (view == activity.getWindow().getDecorView().getRootView()) {
                return activity;
            }
        }

        return null;
    }

    /**
     * 复制activityInfo到剪切板
     */
    public static void copyActivityInfoToClipboard(Context context) {

        if (AppGlobals.getTopActivity() == null) return;

        ClipboardManager clipboardManager = (ClipboardManager) AppGlobals.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.getPrimaryClip();
        // The top activity must be a BaseActivity, since its copyActivityInfo text is what goes to
        // the clipboard.
        ClipData clipData = ClipData.newPlainText("text",((BaseActivity)AppGlobals.getTopActivity()).copyActivityInfo());
        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(context, "copy成功，请自己生成二维码", Toast.LENGTH_LONG).show();

    }

}
