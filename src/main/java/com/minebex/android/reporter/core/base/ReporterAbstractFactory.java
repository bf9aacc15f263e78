/*
 * Supplies the four parts a reporter needs: a strategy, a JSON serializer, and the event and
 * reporter interceptor chains.
 */
package com.minebex.android.reporter.core.base;

public interface ReporterAbstractFactory {
    ReporterStrategy createReporterStrategy();

    JsonSerializer createJsonSerializer();

    EventInterceptorChain createEventInterceptorChain();

    ReporterInterceptorChain createReporterInterceptorChain();
}
