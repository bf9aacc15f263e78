/*
 * A logger for one tag. Each message at or above the config's level goes, after the config's
 * interceptors, to logcat and, once AppLogger is set up, to the log file. Thread and caller
 * lines are added when the config asks for them; objects are formatted by the config's
 * formatters.
 */
package com.minebex.log;

import android.util.Log;

import com.minebex.log.formatter.message.object.ObjectFormatter;
import com.minebex.log.interceptor.Interceptor;

import java.util.Arrays;

public class Logger {

    private final String tag;
    private final LogConfig config;

    Logger(String tag, LogConfig config) {
        this.tag = tag;
        this.config = config;
    }

    public static Logger withTag(String tag) {
        return AppLogger.getLogger(tag);
    }

    public static Logger tag(String tag) {
        return AppLogger.getLogger(tag);
    }

    public String getTag() {
        return tag;
    }

    public void verbose(String msg) {
        println(LogLevel.VERBOSE, msg);
    }

    public void debug(String msg) {
        println(LogLevel.DEBUG, msg);
    }

    public void info(String msg) {
        println(LogLevel.INFO, msg);
    }

    public void warn(String msg) {
        println(LogLevel.WARN, msg);
    }

    public void error(String msg) {
        println(LogLevel.ERROR, msg);
    }

    public void log(String msg) {
        info(msg);
    }

    /**
     * A message under a sub-tag, written as "subTag: msg".
     */
    public void log(String subTag, String msg) {
        info(subTag + ": " + msg);
    }

    /**
     * A tracked action, such as a page's log line.
     */
    public void track(String msg) {
        info(msg);
    }

    /**
     * A failure worth reporting, such as a download that did not finish.
     */
    public void report(String msg) {
        warn(msg);
    }

    /**
     * A record that must reach the file, such as a crash report.
     */
    public void write(String msg) {
        error(msg);
    }

    public void d(Object object) {
        println(LogLevel.DEBUG, format(object));
    }

    public void f(Object object) {
        println(LogLevel.ERROR, format(object));
    }

    @SuppressWarnings("unchecked")
    private String format(Object object) {
        if (object == null) {
            return "null";
        }
        if (object instanceof Throwable) {
            return config.throwableFormatter.format((Throwable) object);
        }
        if (object instanceof String) {
            return (String) object;
        }
        ObjectFormatter<Object> formatter = (ObjectFormatter<Object>) config.findObjectFormatter(object);
        if (formatter != null) {
            return formatter.format(object);
        }
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        }
        return object.toString();
    }

    void println(int level, String msg) {
        if (!config.enabled || !config.isLoggable(level)) {
            return;
        }
        String threadInfo = config.threadInfoEnabled ? Thread.currentThread().getName() : null;
        String stackTrace = null;
        if (config.stackTraceEnabled) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            int from = Math.min(2, elements.length);
            int to = config.stackTraceDepth > 0 ? Math.min(elements.length, from + config.stackTraceDepth) : elements.length;
            stackTrace = config.stackTraceFormatter.format(Arrays.copyOfRange(elements, from, to));
        }
        LogMessage message = new LogMessage(level, tag, threadInfo, stackTrace, msg == null ? "null" : msg);
        if (config.interceptors != null) {
            for (Interceptor interceptor : config.interceptors) {
                message = interceptor.intercept(message);
                if (message == null) {
                    return;
                }
            }
        }
        String body = message.message;
        if (message.threadName != null || message.stackTrace != null) {
            body = config.borderFormatter.format(new String[]{
                    message.threadName == null ? null : config.threadFormatter.format(Thread.currentThread()),
                    message.stackTrace, message.message});
        }
        Log.println(message.priority, message.tag, body);
        AppLogger.printToFile(message.priority, message.tag, body);
    }
}
