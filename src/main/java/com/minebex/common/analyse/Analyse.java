/*
 * Declares the analytics contract: activity and page lifecycle hooks, event reporting in several
 * forms (bare, labelled, with parameters, or with a source), and getters for device and session
 * identifiers.
 */
package com.minebex.common.analyse;

import android.app.Activity;

import java.util.Map;

public interface Analyse {
    void onActivityPause(Activity activity);
    void onActivityResume(Activity activity);
    void onCustomEvent(String eventId, String label, String targetType, String targetId, int seq);
    void onEvent(String eventId);
    void onEventEnd(String eventId);
    void onEventWithLabel(String eventId, String label);
    void onEventWithParams(String eventId, Map<String, Object> kv);
    void onEventWithParamsAndSource(String eventId, Map<String, Object> kv, String source);
    void onPageEnd(String pageName);
    void onPageStart(String pageName);

    /**
     * Implementations receive the boolean flags on both id getters and decide what a refresh
     * means.
     */
    String getDeviceId(boolean refresh);
    String getSessionId(boolean refreshDt);
    void setCurrentPage(String currentPage);

    void trackEvent(String eventId, Map<String, Object> valueMap);
    void trackEventWithParams(String eventId, Map<String, Object> valueMap);
}
