/*
 * Transforms an analytics event and returns it; NezhaStrategy picks one per level.
 */
package com.valsaro.minebex.analyse.nezha;

import com.minebex.common.analyse.bean.Event;

/**
 * 哪吒事件处理策略
 *
 */
public interface IReportPolicy {
    Event apply(Event events);
}
