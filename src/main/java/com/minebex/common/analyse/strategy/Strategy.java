/*
 * Single-method predicate deciding whether this strategy applies to a given Event.
 */
package com.minebex.common.analyse.strategy;

import com.minebex.common.analyse.bean.Event;

public interface Strategy {
    /**
     * 匹配事件
     */
    boolean matches(Event e);
}
