/*
 * Runs work that needs a Context, with or without an int flags value.
 */
package com.minebex.android.hbrouter.interceptor;

import android.content.Context;

public interface Invoker {
    void invoke(Context context);

    void invoke(Context context, int flags);
}
