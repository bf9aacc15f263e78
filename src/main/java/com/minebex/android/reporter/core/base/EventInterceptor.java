/*
 * A callback given an EventRecord; it returns nothing, so it acts only through side effects.
 */
package com.minebex.android.reporter.core.base;

import com.minebex.android.reporter.bean.EventRecord;

/**
 * 事件拦截器
 */
public interface EventInterceptor {

    void intercept(EventRecord eventRecord);
}
