/*
 * Told whether the XMPP connection is (still) logged in.
 */
package com.valsaro.im.xmppsdk;

public interface Callback {
    void notifyConnectStateChange(boolean connected);
}
