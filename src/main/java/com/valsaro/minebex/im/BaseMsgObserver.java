/*
 * Base for an IQ-based message observer whose four factory methods return null by default. A
 * subclass overrides only the parts it needs. attach builds the request and response IQs and their
 * receivers, registers every non-null receiver with IQReceiverManagner, and sends the request IQ
 * at once. detach only clears the receivers' pending ids and listeners. The IBMIQReceiver getters
 * map across: request getters call the response factories and the reverse. They also build new
 * objects on every call instead of returning the fields set in attach.
 */
package com.valsaro.minebex.im;

import com.valsaro.im.xmppsdk.IQ.BMIQReceiver;
import com.valsaro.im.xmppsdk.IQ.IQReceiverManagner;

import org.jivesoftware.smack.packet.IQ;

public abstract class BaseMsgObserver
        implements IBMIQReceiver, IIQsend, MsgObserver {
    protected BaseSimpleIQ requestIQ;
    protected BaseSimpleIQ responseIQ;
    protected BaseBMIQReceiver requestReceiver;
    protected BaseBMIQReceiver responseReceiver;

    @Override
    public BMIQReceiver getRequestReceiver(IQ requestIQ) {
        // The IQ passed in goes to createResponseReceiver, and it must be a BaseSimpleIQ or the
        // cast throws.
        return createResponseReceiver((BaseSimpleIQ) requestIQ);
    }

    @Override
    public BMIQReceiver getResponseReceiver(IQ responseIQ) {
        return createRequestReceiver((BaseSimpleIQ) responseIQ);
    }


    @Override
    public IQ getRequestIQ() {
        // Returns a fresh IQ from createResponseIQ, not the requestIQ field.
        return createResponseIQ();
    }

    @Override
    public IQ getResponseIQ() {
        return createRequestIQ();
    }

    @Override
    public void attach(IMsgService msgService){
        requestIQ = createRequestIQ();
        responseIQ = createResponseIQ();
        // Each receiver is built from the IQ just created, so it receives null if that IQ factory
        // was not overridden.
        requestReceiver = createRequestReceiver(requestIQ);
        responseReceiver = createResponseReceiver(responseIQ);
        if (requestReceiver != null) {
            IQReceiverManagner.addReceiver(requestReceiver);
        }
        if (responseReceiver != null) {
            IQReceiverManagner.addReceiver(responseReceiver);
        }
        // attach sends the request IQ immediately, and sendRequestIQ later resends this same
        // instance.
        if(msgService != null && requestIQ != null){
            msgService.sendIQ(requestIQ);
        }
    }

    /**
     * 发送请求IQ
     */
    @Override
    public final void sendRequestIQ(IMsgService msgService) {
        // Does nothing before attach, since requestIQ stays null until then.
        if (msgService != null && requestIQ != null) {
            msgService.sendIQ(requestIQ);
        }
    }

    /**
     * 发送响应IQ
     */
    @Override
    public final void sendResponseIQ(IMsgService msgService) {
        if (msgService != null && responseIQ != null) {
            msgService.sendIQ(responseIQ);
        }
    }

    @Override
    public void detach(){
        if(requestReceiver != null) {
            requestReceiver.clear();
        }
        if(responseReceiver != null) {
            responseReceiver.clear();
        }
    }

    /**
     * A null from any factory makes attach skip that receiver or IQ.
     */
    public BaseBMIQReceiver<BaseSimpleIQ> createRequestReceiver(BaseSimpleIQ requestIQ){
        return null;
    }


    public BaseSimpleIQ createRequestIQ(){
        return null;
    }

    public BaseBMIQReceiver<BaseSimpleIQ> createResponseReceiver(BaseSimpleIQ responseIQ){
        return null;
    }

    public BaseSimpleIQ createResponseIQ(){
        return null;
    }

    /**
     * @return 消息接收回调是否在主线程进行。默认是true ，当返回false ，表示返回异步线程
     */
    protected boolean isMsgReceiveCallbackInMainThread() {
        return true;
    }
}
