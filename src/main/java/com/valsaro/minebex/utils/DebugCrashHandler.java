/*
 * The uncaught-exception handler of debuggable builds (ProcessTasks installs it instead of
 * CrashHandler when LogUtils.enabled). It prints the crash to logcat and writes it to the log file
 * through MineBexLogger, then hands the exception to the handler installed before it. Unlike the
 * release handler it does not count crashes for FusingManager, so a crashing debug build keeps
 * its caches.
 */
package com.valsaro.minebex.utils;

import com.minebex.log.MineBexLogger;

public class DebugCrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "DebugCrashHandler";

    private static DebugCrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private DebugCrashHandler() {
    }

    public static DebugCrashHandler getInstance() {
        if (instance == null) {
            instance = new DebugCrashHandler();
        }
        return instance;
    }

    public void install() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String info = ExceptionParseUtils.buildCrashLog(ex);
            LogUtils.error(TAG, info);
            MineBexLogger.tag("CrashInfo").write(info);
        } catch (Exception e) {
            LogUtils.errorWithStack("DebugCrashHandler.uncaughtException error", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
