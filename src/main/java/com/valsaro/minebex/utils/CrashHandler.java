/*
 * Installs itself as the process-wide handler for uncaught exceptions. It writes a crash log
 * through `MineBexLogger`, calls `FusingManager.handleCrash`, and then hands the exception to
 * whichever handler was installed before it.
 */
package com.valsaro.minebex.utils;

import com.minebex.log.MineBexLogger;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.fusing.FusingManager;

import java.util.concurrent.TimeoutException;

/**
 * 统一线上注册异常捕获器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "ReleaseCrashHandler";
    private static final int RETRY_LIMIT = 3;

    private static CrashHandler instance;

    // 系统默认的UncaughtExceptionHandler
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        if(instance==null){
            instance = new CrashHandler();
        }

        return instance;
    }

    /**
     * The previous default handler must be saved before this one replaces it, so that
     * `uncaughtException` can chain to it.
     */
    public void install(){
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();//获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this);//设置该CrashHandler为程序的默认处理器
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.error(TAG,"crashed");

        // A `TimeoutException` on `FinalizerWatchdogDaemon` returns early. No crash handling,
        // logging or chaining happens, so the previous handler never sees it.
        if ("FinalizerWatchdogDaemon".equals(thread.getName()) && (ex instanceof TimeoutException)) {
            return;
        }
        FusingManager.handleCrash(AppGlobals.getApplication());
        // Failures while building or writing the log are caught here, so the previous handler
        // below is still reached.
        try {
            // 收集异常信息并写入日志
            String info = ExceptionParseUtils.buildCrashLog(ex);
            MineBexLogger.tag("CrashInfo").write(info);
        }catch (Exception e) {
            LogUtils.errorWithStack("RleaseCrashHandler.uncaughtException error", e);
        }

        // Chaining lets the previous default handler finish the crash. When none was installed,
        // the method simply returns.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
