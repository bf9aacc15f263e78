/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps whatever
 * handler was registered before. When a thread dies, it builds a crash log and inserts it through
 * a content provider whose authority is derived from the app's package name, so another process
 * can receive the report. It then passes the same exception to the saved handler, so the normal
 * crash handling still runs. Nothing happens until install() has been called.
 */
package com.valsaro.minebex.utils;

import android.content.ContentValues;
import android.net.Uri;

import com.valsaro.minebex.AppGlobals;

public final class ChildProcessCrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "ChildProcessCrashHandler";
    public static final int MAX_RETRY_COUNT = 3;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ChildProcessCrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private ChildProcessCrashHandler() {
    }

    public static ChildProcessCrashHandler getInstance() {
        if (instance == null) {
            instance = new ChildProcessCrashHandler();
        }
        return instance;
    }

    public void install() {

        // The previous handler is captured before the replacement, so uncaughtException can
        // forward to it afterwards.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // 上报异常信息
        reportCrash(ex);

        // This is null when no default handler existed at install time, and then the crash is only
        // reported.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }

    }

    /**
     * 上报异常堆栈给主进程
     */
    private void reportCrash(Throwable ex) {
        try {
            LogUtils.debug(TAG, "childProcess crashed !");
            String crashInfo = ExceptionParseUtils.buildCrashLog(ex);
            ContentValues contentValues = new ContentValues();
            contentValues.put("crashInfo", crashInfo);
            Uri uri = Uri.parse("content://" + AppGlobals.getApplication().getPackageName() + ".report.provider/event");
            LogUtils.debug(TAG, "childProcess crashed ! priovider = " + uri.toString());
            AppGlobals.getApplication().getContentResolver().insert(uri, contentValues);
        } catch (Exception e) {
            LogUtils.errorWithStack("ChildProcessCrashHandler.uncaughtException error",e);
        }
    }
}
