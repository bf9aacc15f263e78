/*
 * Adjusts events as they are checked for a match: perf_-prefixed events, hybridInCache,
 * h5_performance and session_invalid_3 get location "big_data_2". h5_error is renamed h5_monitor
 * and its key-values are logged through the WebInfo logger with f, while events already named
 * h5_monitor are logged with d. It always returns false, so it never claims an event; its only
 * effect is changing the event in place.
 */
package com.valsaro.minebex.analyse;

import android.text.TextUtils;

import com.minebex.common.analyse.bean.Event;
import com.minebex.common.analyse.strategy.Strategy;
import com.minebex.log.MineBexLogger;

/**
 * 1. perf_ 开头的埋点移动到大数据2
 * 2. hybridInCache、h5_performance 和 session_invalid_3 移动到大数据2
 * 3. h5_error埋点改为h5_monitor并写入xlog WebInfo
 */
public class WebEventStrategy implements Strategy {
    @Override
    public boolean matches(Event event) {
        String type = event.getEventType();
        if (TextUtils.isEmpty(type)) {
            return false;
        }

        if (type.startsWith("perf_") || TextUtils.equals(type, "hybridInCache")
                || TextUtils.equals(type, "h5_performance") || TextUtils.equals(type, "session_invalid_3")) {
            event.setLocation("big_data_2");
        }

        if (TextUtils.equals(type, "h5_error")) {
            event.setEventType("h5_monitor");
            MineBexLogger.getLogger("WebInfo").f(event.getKv());
        } else if (TextUtils.equals(type, "h5_monitor")) {
            MineBexLogger.getLogger("WebInfo").d(event.getKv());
        }

        return false;
    }
}
