/*
 * An action that a route runs instead of opening an activity; it gets the caller's context and the
 * route's parameters.
 */
package com.minebex.android.hbrouter.action;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class HBAbstractAction<T> {
    protected WeakReference<Context> mContext;

    public abstract void action(T params, HBCallback resultCallback);
}
