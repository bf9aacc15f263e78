/*
 * Single-method filter contract: an implementation returns whether a given Event is accepted.
 */
package com.minebex.common.analyse.interceptor;

import com.minebex.common.analyse.bean.Event;

public interface EventInterceptor {
    boolean accept(Event event);
}
