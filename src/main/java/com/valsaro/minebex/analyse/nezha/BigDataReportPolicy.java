/*
 * Tags the event's location as big_data_2 in place and returns the same event object.
 */
package com.valsaro.minebex.analyse.nezha;

import com.minebex.common.analyse.bean.Event;

/**
 * 哪吒大数据上报策略
 *
 */
public class BigDataReportPolicy implements IReportPolicy {
    @Override
    public Event apply(Event event) {
        event.setLocation("big_data_2");
        return event;
    }
}
