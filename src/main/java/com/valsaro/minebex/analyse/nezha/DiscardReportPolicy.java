/*
 * Marks the event for discarding by setting its location to loc_discard, then mutates and returns
 * it.
 */
package com.valsaro.minebex.analyse.nezha;

import com.minebex.common.analyse.bean.Event;

/**
 * 哪吒事件丢弃策略
 *
 */
public class DiscardReportPolicy implements IReportPolicy {

    @Override
    public Event apply(final Event events) {
        events.setLocation("loc_discard");
        return events;
    }
}
