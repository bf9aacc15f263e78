/*
 * Shares a model to the WeChat timeline through the parent WxPlatform's message path. It stores
 * the listener, channel name and model on the parent and sets up the API. A missing or too-old
 * install is turned away with a toast; otherwise the model is sent with the timeline scene.
 */
package com.minebex.common.share.platform;

import android.content.Context;

import com.minebex.common.share.ShareModel;
import com.minebex.common.share.util.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

class WxTimelineMessagePlatform extends WxPlatform {

    @Override
    public void share(Context context, ShareModel model) throws IllegalArgumentException {
        this.listener = shareListener;
        channelName = "timeline";
        this.model = model;
        initApi(context);
        if (!api.isWXAppInstalled()) {
            ShareUtils.showToast(context, "您还没有安装微信");
            return;
        }
        if (api.getWXAppSupportAPI() < WX_TIMELINE_API_VERSION) {
            ShareUtils.showToast(context, "您的微信不支持分享到朋友圈");
            return;
        }
        sendMessage(model, SendMessageToWX.Req.WXSceneTimeline);
    }
}
