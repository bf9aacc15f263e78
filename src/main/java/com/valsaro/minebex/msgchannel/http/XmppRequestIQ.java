/*
 * Wraps an HttpRequestInfo as an outgoing IQ. The constructor stores the request and id, then
 * configure sets the IQ type and stanza id and attaches an extension whose XML is the request's
 * encoded JSON.
 */
package com.valsaro.minebex.msgchannel.http;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

/**
 * xmpp 请求IQ Packet数据类
 */

public class XmppRequestIQ extends MsgChannelIQ {
    private static final String POST_METHOD = "POST";
    private HttpRequestInfo httpRequest;

    public XmppRequestIQ(HttpRequestInfo httpRequest, String requestId) {
        super(ELEMENT_NAME, NAMESPACE);
        this.httpRequest = httpRequest;
        this.requestId = requestId;
        // Runs last because configure reads both httpRequest and requestId.
        configure();
    }

    private void configure() {
        if (POST_METHOD.equals(httpRequest.getMethod())) {
            setType(IQ.Type.set);
        } else {
            setType(IQ.Type.get);
        }
        // The stanza id equals the request id, and XmppTrackListener and ImTimeTracker key this
        // exchange's timing by that id.
        setStanzaId(requestId);
        addExtension(new ExtensionElement() {
            @Override
            public String getNamespace() {
                return null;
            }

            @Override
            public String getElementName() {
                return null;
            }

            @Override
            public CharSequence toXML() {
                // Built each time the stanza is serialised, so changes made to httpRequest before
                // sending are still included.
                return httpRequest.toString();
            }
        });
    }

    public HttpRequestInfo getHttpRequest() {
        return httpRequest;
    }

}
