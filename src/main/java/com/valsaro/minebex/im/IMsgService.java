/*
 * Contract for the chat message service. It covers connection lifecycle, syncing and clearing
 * messages, sending chat messages (optionally to a target) and raw IQs, and keyed event listeners.
 * It also covers local message saving and a shielded-user list that can be checked by jid.
 */
package com.valsaro.minebex.im;

import com.valsaro.minebex.im.immodel.IMShieldUser;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.broadcast.IMEventListener;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public interface IMsgService {
    void connect();

    void disconnect();

    void clearMessages();

    void sync();

    void sendMessage(ChatMessage message);

    void sendMessageTo(String target, ChatMessage message);

    void sendIQ(IQ iq);

    void addListener(String key, IMEventListener listener);

    void removeListeners(String key);

    void saveMessage(ChatMessage message);

    /**
     * 添加屏蔽用户
     */
    void addShieldUser(IMShieldUser shieldUser);

    /**
     * 移出屏蔽用户
     */
    void removeShieldUser(IMShieldUser shieldUser);

    boolean isShielded(String jid);

    List<IMShieldUser> getShieldUsers();

}
