/*
 * Told that the answer to an IQ it waits for has arrived.
 */
package com.valsaro.im.xmppsdk.IQ;

public interface IQResponseListener {
    void onReceive();
}
