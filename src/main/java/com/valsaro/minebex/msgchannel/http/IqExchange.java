/*
 * Pairs an outgoing request IQ with the response IQ that answers it. The response stays null until
 * setResponse is called, and either side can be replaced later.
 */
package com.valsaro.minebex.msgchannel.http;

/**
 * request packet和reponse packet
 */
public class IqExchange {
    private XmppRequestIQ request;
    private XmppResponseIQ response;

    public IqExchange(XmppRequestIQ request) {
        this.request = request;
    }

    public XmppRequestIQ getRequest() {
        return request;
    }

    public void setRequest(XmppRequestIQ request) {
        this.request = request;
    }

    public XmppResponseIQ getResponse() {
        return response;
    }

    public void setResponse(XmppResponseIQ response) {
        this.response = response;
    }
}
