/*
 * Installs itself as the process-wide default uncaught-exception handler. For each uncaught
 * throwable it turns the stack trace into a crash event sent through the shared Analyse instance,
 * then passes the exception on to whichever handler was installed before it. install wraps the
 * previous handler and uninstall puts it back.
 */
package com.minebex.common.analyse;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用崩溃日志上报
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler originalHandler;

    public CrashReporter(Thread.UncaughtExceptionHandler originalHandler) {
        this.originalHandler = originalHandler;
    }

    public static void install() {
        Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when a reporter is already installed keeps repeated install calls from stacking
        // reporters that would report one crash twice.
        if (!(originalHandler instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(originalHandler));
        }
    }

    public static void uninstall() {
        Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (originalHandler instanceof CrashReporter) {
            Thread.setDefaultUncaughtExceptionHandler(((CrashReporter) originalHandler).getOriginalHandler());
        }
    }

    private Thread.UncaughtExceptionHandler getOriginalHandler() {
        return originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stringWriter = new StringWriter();
        exception.printStackTrace(new PrintWriter(stringWriter));
        String content = stringWriter.toString();

        reportCrash(content);

        // Delegating afterwards keeps the previous handler's crash behaviour; when there was no
        // previous handler, only the report is made.
        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, exception);
        }

    }

    private void reportCrash(String crashContent) {
        // peekInstance never creates the analyser, so crashes that happen before getInstance is
        // first called are not reported.
        Analyse analyse = Analyser.peekInstance();
        if (analyse != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("content", crashContent);

            analyse.onEventWithParams("crash", params);
        }
    }

}
