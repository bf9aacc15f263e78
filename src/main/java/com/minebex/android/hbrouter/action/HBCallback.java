/*
 * Receives each result an action reports, and a separate completion call.
 */
package com.minebex.android.hbrouter.action;

public interface HBCallback {
    void onResponse(HBAbstractAction action, Object result);

    void onComplete();
}
