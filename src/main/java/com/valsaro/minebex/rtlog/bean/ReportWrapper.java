/*
 * One upload of real-time log events: the common parameters, the events, how often it was
 * retried, and its encrypted payload once built.
 */
package com.valsaro.minebex.rtlog.bean;

import java.util.List;
import java.util.Map;

public class ReportWrapper {
    private final Map<String, Object> common;
    private final List<Event> events;
    private int retryCount;
    private String encryptContent;

    public ReportWrapper(Map<String, Object> common, List<Event> events) {
        this.common = common;
        this.events = events;
    }

    public Map<String, Object> getCommon() {
        return common;
    }

    public List<Event> getEvents() {
        return events;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getEncryptContent() {
        return encryptContent;
    }

    public void setEncryptContent(String encryptContent) {
        this.encryptContent = encryptContent;
    }

    @Override
    public String toString() {
        return "ReportWrapper{events=" + (events == null ? 0 : events.size()) + ", retryCount=" + retryCount + "}";
    }
}
