/*
 * The app's logging facade: loggers by tag, by event name or by record kind, all served by
 * AppLogger and so written to logcat and the log file.
 */
package com.minebex.log;

public class MineBexLogger {

    public static boolean isEnabled() {
        return AppLogger.isEnabled();
    }

    public static Logger getLogger(String tag) {
        return AppLogger.getLogger(tag);
    }

    /**
     * The logger of a named event (e.g. "HybridCacheUpdated"); its lines carry the event's name.
     */
    public static Logger event(String eventName) {
        return AppLogger.getLogger(eventName);
    }

    public static Logger tag(String tag) {
        return AppLogger.getLogger(tag);
    }

    public static void log(String msg) {
        AppLogger.getLogger(AppLogger.DEFAULT_TAG).info(msg);
    }
}
