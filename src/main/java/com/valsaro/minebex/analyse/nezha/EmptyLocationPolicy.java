/*
 * Clears the event's location to an empty string in place and returns the same event.
 */
package com.valsaro.minebex.analyse.nezha;

import com.minebex.common.analyse.bean.Event;

/**
 * 哪吒report置空策略
 *
 */

public class EmptyLocationPolicy implements IReportPolicy {
    @Override
    public Event apply(Event events) {
        events.setLocation("");
        return events;
    }
}
