/*
 * Gives onComplete an empty body, so subclasses need not override it.
 */
package com.valsaro.minebex.model.net.request;

import com.valsaro.minebex.net.ApiRequestListener;

public abstract class SimpleListener<T> implements ApiRequestListener<T> {
    @Override
    public void onComplete() {
    }
}
