/*
 * An abstract SimpleIQ that every concrete IQ extends, supplying its own payload, target and
 * action strings.
 */
package com.valsaro.minebex.im;

import org.jivesoftware.smack.packet.SimpleIQ;

public abstract class BaseSimpleIQ extends SimpleIQ {

    protected BaseSimpleIQ(String elementName, String namespace) {
        super(elementName, namespace);
    }
    public abstract String getPayload();
    public abstract String getTarget();
    public abstract String getAction();
}
