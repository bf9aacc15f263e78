/*
 * Receives an incoming response stanza. MsgChannelIQProvider creates it with the no-argument
 * constructor and fills in the code and the decoded text while parsing.
 */
package com.valsaro.minebex.msgchannel.http;

import org.jivesoftware.smack.packet.IQ;

/**
 * xmpp 回复IQ Packet数据类
 * 构造对象交由IQProvider执行
 */

public class XmppResponseIQ extends MsgChannelIQ {

    private String text;
    private int code;

    public XmppResponseIQ() {
        super(ELEMENT_NAME, NAMESPACE);
    }

    @Override
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getCode() {
        return code;
    }

    /**
     * Parses the attribute text: "200" gives 200 and null is ignored. A non-numeric value such as
     * "ok" prints a stack trace and keeps the previous code, which is 0 by default.
     */
    public void setCode(String code) {
        if (code != null) {
            try {
                this.code = Integer.valueOf(code);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        return super.getIQChildElementBuilder(xml);
    }

}
