/*
 * Log levels, numbered as android.util.Log's priorities, and their names.
 */
package com.minebex.log;

public class LogLevel {
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    /**
     * ALL and NONE lie below and above every named level, at the two ends of the int range.
     */
    public static final int ALL = Integer.MIN_VALUE;
    public static final int NONE = Integer.MAX_VALUE;

    public static String getLevelName(int logLevel) {
        switch (logLevel) {
            case VERBOSE:
                return "VERBOSE";
            case DEBUG:
                return "DEBUG";
            case INFO:
                return "INFO";
            case WARN:
                return "WARN";
            case ERROR:
                return "ERROR";
            default:
                // Any level here is below 2 or above 6, named by its distance from the nearest
                // named end: 1 gives "VERBOSE-1", 8 gives "ERROR+2".
                return logLevel < VERBOSE ? "VERBOSE-" + (VERBOSE - logLevel) : "ERROR+" + (logLevel - ERROR);
        }
    }

    public static String getShortLevelName(int logLevel) {
        switch (logLevel) {
            case VERBOSE:
                return "V";
            case DEBUG:
                return "D";
            case INFO:
                return "I";
            case WARN:
                return "W";
            case ERROR:
                return "E";
            default:
                // Unnamed levels have no short form and get the long name, e.g. 0 gives
                // "VERBOSE-2".
                return getLevelName(logLevel);
        }
    }
}
