/*
 * Base IQ for the message channel's request and response stanzas. Both subclasses build it with
 * the msgchannel element name and namespace, and its overrides report the stanza id, element name
 * and namespace through BaseSimpleIQ's accessors.
 */
package com.valsaro.minebex.msgchannel.http;

import com.valsaro.minebex.im.BaseSimpleIQ;

public class MsgChannelIQ extends BaseSimpleIQ {

    public static final String ELEMENT_NAME = "msgchannel";
    public static final String NAMESPACE = "urn:xmpp:businesshttp:query";
    /**
     * Protected so the subclasses can set it; XmppRequestIQ also copies it into the stanza id.
     */
    protected String requestId;

    public MsgChannelIQ(String childElementName, String childElementNamespace) {
        super(childElementName, childElementNamespace);
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getTarget() {
        return getStanzaId();
    }

    @Override
    public String getAction() {
        return ELEMENT_NAME;
    }

    @Override
    public String getPayload() {
        return NAMESPACE;
    }
}
