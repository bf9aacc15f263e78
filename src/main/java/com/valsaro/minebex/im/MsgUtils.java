/*
 * Static helpers for the chat layer: a network check that shows a toast when offline, updating the
 * recent-conversation table for a message, and building a notification from a contact's nick and
 * avatar. saveToConversation is synchronized on the class, so two callers cannot both find no
 * conversation and both insert one for the same chatter. showNotification reads the contact, loads
 * its avatar, and passes everything to MsgNotifier, which shows nothing when the title is empty.
 */
package com.valsaro.minebex.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.utils.NetUtils;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.im.xmppsdk.IMXmlParseHelper;
import com.valsaro.im.xmppsdk.bean.ChatContact;
import com.valsaro.im.xmppsdk.bean.ChatConversation;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.db.ConversationDao;

public final class MsgUtils {
	private static final String TAG = "MsgUtils";

	private static final int AVATAR_SIZE = 100;
	
	private MsgUtils() {
	}
	
	/**
	 * 检查网络是否可用
	 * 
	 * @return boolean [true] 可用    <br>[false] 不可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Shows a toast as a side effect whenever it returns false.
		boolean isNetworkAvailable = NetUtils.isNetworkConnected(context);
		if (!isNetworkAvailable) {
			ToastUtils.showShort("网络异常");
			return false;
		}
		return true;
	}

	public static synchronized void saveToConversation(ChatMessage mMessage, String newSenderId, ConversationDao conversationDao) {
		if (null == mMessage) {
			return;
		}
		// Conversations are keyed by group id for group chats and by participant otherwise, the
		// same as the recipient set in SmackImpl.prepareMessage.
		String chatterId = mMessage.isGroup() ? mMessage.getGroupId() : mMessage.getParticipant();

		long newFounConversation = conversationDao.findConversationId(chatterId);
		String content = IMXmlParseHelper.getMessageStr(mMessage);
		// Messages sent by this side get 0 and all others get 1; only the value 1 starts the
		// unread count at 1.
		int isSend = (mMessage.getmDirect() == ChatMessage.Direct.SEND ? 0 : 1);
		// 不存在最近会话记录
		if (-1 == newFounConversation) {
            ChatConversation tmpConversation = new ChatConversation(chatterId);
			tmpConversation.setmDirect(isSend);
			tmpConversation.setmNewestMsgContent(content);
			tmpConversation.setIsGroup(mMessage.getChatType()== ChatMessage.ChatType.GroupChat);
			if (isSend == 1 && !MsgServiceManager.getInstance().isUserShielded(chatterId) && !TextUtils.equals(CallbackRegistry.getOpponent(), chatterId)) {
				tmpConversation.setmUreadCount(1);
			}
			
			tmpConversation.setmNewestSenderId(newSenderId);
			tmpConversation.setmNewestMsgId(mMessage.getmUniqueId());
			tmpConversation.setmNewestMsgTime(mMessage.getMsgTime());
			conversationDao.insertConversation(tmpConversation);

		}
		// 存在最近会话记录
		else {
            String current = CallbackRegistry.getOpponent();
            long idx = conversationDao.findConversationByMsgUniqueId(mMessage.getmUniqueId());
            boolean mode = -1 != idx;
            // The unread count goes up only when this unique id is not yet in the conversation,
            // the chatter is not shielded, and the chatter is not the open opponent. For example,
            // a new message from the chatter currently open gives false.
            boolean shouldAdd = !mode && !MsgServiceManager.getInstance().isUserShielded(chatterId) && !TextUtils.equals(current, chatterId);
			conversationDao.addANewMsgInConversation(chatterId, mMessage, content, newSenderId, shouldAdd);
		}
	}



    /**
     * 显示通知
     */
    public static void showNotification(final String chatterId, ChatMessage message, ConversationDao conversationDao, Intent intent) {
        // With no stored contact the title is null, and MsgNotifier then shows nothing. getSync
        // waits on the calling thread for the 100-pixel avatar; if the result is not a
        // BitmapDrawable, the photo is null and the app icon is used.
        String content = IMXmlParseHelper.getMessageStr(message);
        final ChatContact contactNode = conversationDao.getContact(chatterId);
        if (contactNode != null) {
            String title = contactNode.getmNick();
            String headId = contactNode.getmAvatar();
            final String finalTitle = title;
            Object object = ImageLoader.with(AppGlobals.getApplication()).load(headId).resize(AVATAR_SIZE, AVATAR_SIZE).getSync();
            if (object != null && object instanceof BitmapDrawable) {
                BitmapDrawable result = (BitmapDrawable) object;
                MsgNotifier.getInstance().showNotification(chatterId, finalTitle, content, result.getBitmap(), intent);
            } else {
                MsgNotifier.getInstance().showNotification(chatterId, finalTitle, content, null, intent);
            }
        } else {
            MsgNotifier.getInstance().showNotification(chatterId, null, content, null, intent);
        }
    }
}
