/*
 * Shares to a WeChat chat exactly as WxPlatform does, but reports results under the channel name
 * "weixinminiprogram".
 */
package com.minebex.common.share.platform;

import android.content.Context;

import com.minebex.common.share.ShareModel;
import com.minebex.common.share.event.ShareChannel;
import com.minebex.common.share.util.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Function: 微信小程序分享
 */
class WxMiniProgramPlatform extends WxPlatform {

    @Override
    public void share(Context context, ShareModel model) throws IllegalArgumentException {
        listener = shareListener;
        // channelName is static, so this value also applies to responses handled by other
        // WxPlatform instances until the next share changes it.
        channelName = "weixinminiprogram";
        this.model = model;

        initApi(context);
        // 检测微信是否安装
        if (api.isWXAppInstalled()) {
            sendMessage(model, SendMessageToWX.Req.WXSceneSession);
        } else {
            ShareUtils.showToast(context, "您还没有安装微信");
            ShareUtils.postShareEvent(ShareChannel.TYPE_NOT_INSTALLED, this.model, ShareChannel.CHANNEL_WECHAT);
        }
    }
}
