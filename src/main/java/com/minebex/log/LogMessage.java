/*
 * A mutable record of one log event: priority, tag and message, plus an optional thread name and
 * stack trace, which the three-argument constructor leaves null.
 */
package com.minebex.log;

public class LogMessage {

    public int priority;
    public String tag;
    public String message;

    public String threadName;
    public String stackTrace;

    public LogMessage(int priority, String tag, String message) {
        this.priority = priority;
        this.tag = tag;
        this.message = message;
    }

    public LogMessage(int priority, String tag, String threadName, String stackTrace, String message) {
        this.priority = priority;
        this.tag = tag;
        this.threadName = threadName;
        this.stackTrace = stackTrace;
        this.message = message;
    }

}
