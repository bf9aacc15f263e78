/*
 * Hears what the XMPP connection does (connecting, login, closing, reconnecting) and each stanza
 * sent and received; every method does nothing here, subclasses record what they need. A Factory
 * makes one listener per connection; NONE hears nothing.
 */
package com.valsaro.im.xmppsdk.statistics;

import com.valsaro.im.xmppsdk.bean.ChatMessage;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

public abstract class TrackEventListener {

    public static final TrackEventListener NONE = new TrackEventListener() {
    };

    public interface Factory {
        TrackEventListener create();
    }

    public void connectStart(String userName, String token, String pushToken, String deviceId) {
    }

    public void connectFailure(Exception exception) {
    }

    public void receiveBindMsg(Bind bind) {
    }

    public void connected(XMPPConnection connection) {
    }

    public void authenticated(XMPPConnection connection, boolean resumed) {
    }

    public void connectionClosed() {
    }

    public void connectionClosedOnError(Exception e) {
    }

    public void reconnectionSuccessful() {
    }

    public void reconnectingIn(int seconds) {
    }

    public void reconnectionFailed(Exception e) {
    }

    public void sendIQStart(IQ iq) {
    }

    public void sendMsgStart(ChatMessage msg) {
    }

    public void receiveStanzaEnd(Stanza stanza) {
    }
}
