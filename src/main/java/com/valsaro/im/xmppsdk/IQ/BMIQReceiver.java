/*
 * Receives the custom IQs of one child element and namespace; IQReceiverManagner hands each
 * matching IQ (with its id) to onReceive.
 */
package com.valsaro.im.xmppsdk.IQ;

import org.jivesoftware.smack.packet.IQ;

public abstract class BMIQReceiver<T extends IQ> {

    private final String element;
    private final String namespace;

    public BMIQReceiver(String element, String namespace) {
        this.element = element;
        this.namespace = namespace;
    }

    public String getElement() {
        return element;
    }

    public String getNamespace() {
        return namespace;
    }

    public abstract void onReceive(IQ iq, String packetId);
}
