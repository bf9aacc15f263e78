/*
 * Lifecycle for a message observer: attach to a service, receive messages, then detach.
 */
package com.valsaro.minebex.im;

import org.jivesoftware.smack.packet.Message;

public interface MsgObserver {

    void attach(IMsgService msgService);
    void onMessage(Message msg);
    void detach();
}
