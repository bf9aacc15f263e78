/*
 * Gets each chat or headline message the XMPP connection receives.
 */
package com.valsaro.im.xmppsdk.util;

import org.jivesoftware.smack.packet.Message;

public interface MessageReceiver {
    void messageArrive(Message message);
}
