/*
 * Implements Smack on top of BXmppManager and stores outgoing messages in MessageDao and
 * ConversationDao before they go out. The constructor sets the tracking factory, gets the DAOs,
 * creates a MsgCenter and registers its receiver as the XMPP message listener. Outgoing messages
 * first pass through prepareMessage, which sets the recipient and inserts or re-marks the stored
 * row. Text is then sent at once, while an image is uploaded first and sent only after the upload
 * succeeds. setMsgListener gives MsgCenter the consumer of incoming messages.
 */
package com.valsaro.minebex.im;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.valsaro.minebex.msgchannel.monitor.XmppTrackListener;
import com.valsaro.minebex.utils.ImageUploadHelper;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.TimeUtils;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.im.xmppsdk.BXmppManager;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.db.ConversationDao;
import com.valsaro.im.xmppsdk.db.MessageDao;
import com.valsaro.im.xmppsdk.smack.Smack;
import com.orhanobut.logger.Logger;

import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.IQ;

public class SmackImpl implements Smack{

	private Context context;

	private BXmppManager xmppManager;
	private MessageDao messageDao;
	private ConversationDao conversationDao;
	private MsgCenter msgCenter;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this object.
     */
    private Handler handler = new Handler();

    private static final int TIMEOUT_MS = 5000;
    private ConcurrentHashMap<String, Runnable> pendingTasks = new ConcurrentHashMap<String, Runnable>();
    private ConcurrentHashMap<String, PendingMessage> pendingUploads = new ConcurrentHashMap<String, PendingMessage>();

	/**
	 * MsgCenter must exist before setReceiveMessageListener, which hands msgCenter.messageReceiver
	 * to the XMPP manager.
	 */
	public SmackImpl(Context context,ImServiceHelper siHelper) {
		this.context = context;
		xmppManager = BXmppManager.getInstance(context);
		xmppManager.setTrackEventListenerFactory(XmppTrackListener.FACTORY);
		messageDao = MessageDao.getInstant(this.context);
		conversationDao = ConversationDao.getInstant(this.context);
		msgCenter = new MsgCenter();
		setReceiveMessageListener();
	}

	public void setMsgListener(MsgCenter.MsgListener listener) {
		if (msgCenter != null) {
			msgCenter.setMsgListener(listener);
		}
	}
	
	@Override
	public boolean login(String uid, String token, String pushToken, String deviceId, String server) {
		if (LogUtils.performanceLogEnabled) {
			String lo = PreferenceUtils.getString(context, "IM_test_server_path");
			if (TextUtils.isEmpty(lo)) {
				ToastUtils.showShort("保存的地址有误,自动连53");
				lo = "172.16.3.53";
			}
			server = lo;
		}

		xmppManager.setServerName(server);
		// 登陆时多拼接一个设备 id
		xmppManager.setResorce(ImConfig.getResource() + deviceId);
		xmppManager.login(uid, token, pushToken, deviceId, TimeUtils.getLoginTimestamp());
        Logger.t("smackImp").d("connect server : " + server);
		return false;
	}
	@Override
	public boolean logout() {
		xmppManager.logout();
		return true;
	}
	@Override
	public boolean isAuthenticated() {
		return xmppManager.isAuthenticated();
	}
	@Override
	public void sendMessage(ChatMessage message) {
		xmppManager.sendMessage(message);
	}

	/**
	 * Stores the message as INPROGRESS, then sends it at once.
	 */
	public void sendChatMessage(final ChatMessage msg) {
		ChatMessage chatMessage = prepareMessage(msg);
        sendMessage(chatMessage);
    }
	
	/**
	 * Stores the message as INPROGRESS and starts the upload; sending happens in the upload
	 * callback.
	 */
	public void sendImageMessage(final ChatMessage msg) {
		ChatMessage chatMessage = prepareMessage(msg);
        uploadImage(chatMessage);
	}

	/**
	 * For a message whose body is already final: stores it, saves the body again, then sends.
	 */
	public void saveAndSend(ChatMessage imgMsg) {
		ChatMessage chatMessage = prepareMessage(imgMsg);
        messageDao.updateMessageBody(chatMessage);
		sendMessage(chatMessage);
	}
	
	/**
	 * Changes and returns the same instance. The recipient is the group id for group chats,
	 * otherwise the participant. A new unique id gets a row and a conversation update; a known
	 * one, as when resending, only goes back to INPROGRESS.
	 */
	private ChatMessage prepareMessage(ChatMessage msg) {
		ChatMessage chatMessage = msg;
		chatMessage.setTo(chatMessage.isGroup()?chatMessage.getGroupId():chatMessage.getParticipant());
		ChatMessage msgInDb = messageDao.getMsgByMsgId(chatMessage.getmUniqueId());
		if (null == msgInDb) {
			messageDao.insertMessage(chatMessage,ChatMessage.Status.INPROGRESS,true);
			MsgUtils.saveToConversation(chatMessage, chatMessage.getFrom(),conversationDao);
		} else {
			messageDao.updateMessageStatus(chatMessage.getmUniqueId(),ChatMessage.Status.INPROGRESS);
		}
		return chatMessage;
	}
	
	/**
	 * The remark is used as the local file to upload. On success the server URL is written into
	 * the message, the body is stored and the message is sent; on error the row becomes
	 * UPLOADINGFAIL and nothing is sent.
	 */
	private void uploadImage(final ChatMessage imageMessage) {
		ImageUploadHelper imageUploadHelper = new ImageUploadHelper(context, new ImageUploadHelper.UploadListener() {

			@Override
			public void onSuccess(String filePath, String serverPath) {
                LogUtils.debug("IM Upload", filePath);
                LogUtils.debug("IM Upload", "图片上传成功： " + serverPath);
				imageMessage.updateImageUrl(serverPath, imageMessage.getRemark());
				messageDao.updateMessageBody(imageMessage);
				sendMessage(imageMessage);
			}

			@Override
			public void onError(String msg) {
                ToastUtils.showShort(msg);
                LogUtils.error("IM Upload", "图片上传失败： " + msg);
                messageDao.updateMessageStatus(imageMessage.getmUniqueId(), ChatMessage.Status.UPLOADINGFAIL);
            }
		});

        imageUploadHelper.uploadIm(imageMessage.getRemark());
	}
	
	@Override
	public void sendIQParket(IQ iq) {
		xmppManager.sendIQ(iq);
	}
	

	@Override
	public void setReceiveMessageListener() {
		xmppManager.setMessageListener(msgCenter.messageReceiver);
	}
	
	@Override
	public void setReceiveIQMessageLisener() {
		
	}
	@Override
	public void disconnect() {
		// Null-checked before calling disConnect.
		if(null != xmppManager){
			xmppManager.disConnect();
		}
	}

    /**
     * Holds a message with a retry budget that starts at MAX_RETRY, which is 3.
     */
    private class PendingMessage {
        static final int MAX_RETRY = 3;
        int retryCount = MAX_RETRY;
        ChatMessage message;

        PendingMessage(ChatMessage msg) {
            message = msg;
        }
    }
}
