/*
 * Contract for sending an observer's request and response IQs through a message service.
 */
package com.valsaro.minebex.im;

public interface IIQsend {
    /**
     * 发送apiIQ
     */
    void sendRequestIQ(IMsgService msgService);

    /**
     * 发送callbackIQ
     */
    void sendResponseIQ(IMsgService msgService);

}
