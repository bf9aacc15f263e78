/*
 * Holds EventInterceptors and is one itself, so a chain can stand in for a single interceptor.
 */
package com.minebex.android.reporter.core.base;

public abstract class EventInterceptorChain extends InterceptorChain<EventInterceptor> implements EventInterceptor {
}
