/*
 * Connects the SDK's MessageReceiver callback to a single settable MsgListener. The public
 * messageReceiver field logs each non-null message and forwards it to whichever listener is set
 * when the message arrives.
 */
package com.valsaro.minebex.im;

import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.im.xmppsdk.util.MessageReceiver;

import org.jivesoftware.smack.packet.Message;

/**
 * 消息中心
 */
public class MsgCenter {
    private static final String TAG = "MsgCenter";
    private MsgListener msgListener;

    /**
     * Only one listener is held. Setting another replaces it, and setting null stops forwarding
     * while messages are still logged.
     */
    public void setMsgListener(MsgListener msgListener) {
        this.msgListener = msgListener;
    }

    public interface MsgListener {
        void onMessage(Message msg);
    }

    public MessageReceiver messageReceiver = new MessageReceiver() {

        @Override
        public void messageArrive(Message message) {
            if (message == null) {
                return;
            }
            LogUtils.debug(TAG, "收到消息了：" + message.toString());
            MsgListener listener = msgListener;
            if (listener != null) {
                listener.onMessage(message);
            }
        }
    };

}
