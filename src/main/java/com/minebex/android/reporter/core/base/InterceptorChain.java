/*
 * Stores interceptors in an ArrayList in the order they are added; subclasses decide how to run
 * them.
 */
package com.minebex.android.reporter.core.base;

import java.util.ArrayList;
import java.util.List;

public abstract class InterceptorChain<T> {
    protected List<T> interceptors = new ArrayList<>();

    protected void addInterceptor(T t) {
        interceptors.add(t);
    }
}
