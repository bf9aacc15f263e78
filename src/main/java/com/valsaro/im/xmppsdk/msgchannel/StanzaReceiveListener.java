/*
 * Sees every message and IQ stanza the XMPP connection receives.
 */
package com.valsaro.im.xmppsdk.msgchannel;

import org.jivesoftware.smack.packet.Stanza;

public interface StanzaReceiveListener {
    void receive(Stanza stanza);
}
