/*
 * Small helpers that copy text to the system clipboard through whichever clipboard API the running
 * SDK level offers, start an AsyncTask on the shared thread pool, and test bit flags.
 */
package com.valsaro.minebex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

/**
 * 剪贴板相关操作
 */
public class ClipboardTaskUtils {

    /**
     * 复制到剪贴板
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Context context, String text, String label) {
        // From HONEYCOMB on, a labelled ClipData becomes the primary clip. Older levels use the
        // text-only manager, where the label is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText(label, text);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }

    /**
     * 以线程池的方式处理任务
     */
    @SuppressLint("NewApi")
    public static void executeOnThreadPool(AsyncTask asyncTask) {
        // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of queuing behind each other on
        // the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 以线程池的方式处理任务
     */
    @SuppressLint("NewApi")
    public static <T> void executeOnThreadPoolWithParams(AsyncTask asyncTask, T... params) {
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static boolean hasFlag(int flags, int cmp) {
        // True only when every bit of cmp is set in flags. With flags 6, cmp 2 gives true and cmp
        // 10 gives false; cmp 0 is always true.
        return (flags & cmp) == cmp;
    }
}
