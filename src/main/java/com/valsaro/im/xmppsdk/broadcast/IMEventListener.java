/*
 * The IM connection's events, as BXmppManager broadcasts them.
 */
package com.valsaro.im.xmppsdk.broadcast;

public interface IMEventListener {
    void onLogining();

    void onAuthenticated();

    void onConnect();

    void onDisconnect();

    void onExceptionDisconnect();

    void onReconnecting();

    void tokenIsDisable();
}
