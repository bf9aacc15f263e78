/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: a push service is not
 * rebuilt, so registration yields no client id and no message arrives by itself.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    public void turnOnPush(Context context) {
    }

    public void turnOffPush(Context context) {
    }

    /** No client id is ever issued: there is no push service to issue one. */
    public String getClientid(Context context) {
        return null;
    }

    /** Binding needs a client id, so it fails. */
    public boolean bindAlias(Context context, String alias) {
        return false;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return false;
    }

    /** Answers "no client id yet": tags cannot be set before registration. */
    public int setTag(Context context, Tag[] tags, String sn) {
        return 20001;
    }
}
