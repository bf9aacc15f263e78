/*
 * Strategy that accepts only events of type sys_stop or crash and rejects every other event type.
 */
package com.minebex.common.analyse;

import com.minebex.common.analyse.bean.Event;
import com.minebex.common.analyse.strategy.Strategy;

public class CrashStopStrategy implements Strategy {

    @Override
    public boolean matches(Event event) {
        switch (event.getEventType()) {
            case "sys_stop":
                return true;
            case "crash":
                return true;
            default:
                return false;
        }
    }
}
