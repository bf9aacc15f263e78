/*
 * A partial factory whose event interceptor chain ignores every record, so subclasses that need no
 * event interception supply only the strategy, the serializer and the reporter chain.
 */
package com.minebex.android.reporter.core.adapter;

import com.minebex.android.reporter.bean.EventRecord;
import com.minebex.android.reporter.core.base.EventInterceptorChain;
import com.minebex.android.reporter.core.base.ReporterAbstractFactory;

public abstract class ReporterFactoryAdapter implements ReporterAbstractFactory {
    @Override
    public EventInterceptorChain createEventInterceptorChain() {
        return new EventInterceptorChain() {
            @Override
            public void intercept(EventRecord eventRecord) {
            }
        };
    }
}
