/*
 * Decides how HBRouter opens a mapped activity: login() says whether it may open now,
 * getBridgeClass() names the screen to show instead, openTarget() does the opening.
 */
package com.minebex.android.hbrouter.interceptor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class AbstractInterceptor {
    protected Context context;

    public AbstractInterceptor(Context context) {
        this.context = context;
    }

    public abstract boolean login();

    public abstract Class<?> getBridgeClass();

    public abstract void openTarget(Class<?> target, Bundle extraData, Intent intent, int flags);
}
