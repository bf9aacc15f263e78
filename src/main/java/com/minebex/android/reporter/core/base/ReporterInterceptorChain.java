/*
 * Holds ReporterInterceptors and is one itself, so a chain can be used as a single interceptor.
 */
package com.minebex.android.reporter.core.base;

public abstract class ReporterInterceptorChain extends InterceptorChain<ReporterInterceptor> implements ReporterInterceptor {
}
