/*
 * Contract for supplying an IQ type's request and response IQs and the receivers built from them.
 */
package com.valsaro.minebex.im;

import com.valsaro.im.xmppsdk.IQ.BMIQReceiver;

import org.jivesoftware.smack.packet.IQ;

public interface IBMIQReceiver<I extends IQ> {
    BMIQReceiver<I> getRequestReceiver(I requestIQ);
    BMIQReceiver<I> getResponseReceiver(I responseIQ);
    I getRequestIQ();
    I getResponseIQ();
}
