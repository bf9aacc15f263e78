/*
 * Shares only an image to the WeChat timeline, whatever imageShare says. It first checks that
 * WeChat is installed and that its SupportAPI level reaches WX_TIMELINE_API_VERSION.
 */
package com.minebex.common.share.platform;

import android.content.Context;
import android.text.TextUtils;

import com.minebex.common.share.ShareModel;
import com.minebex.common.share.util.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * Function: 微信朋友圈
 */
class WxTimelinePlatform extends WxPlatform {

    @Override
    public void share(Context context, ShareModel model) throws IllegalArgumentException {
        listener = shareListener;
        // The static channelName becomes "timeline", so handleResponse reports this name for the
        // next response.
        channelName = "timeline";
        this.model = model;

        // 图片分享
        initApi(context);
        // Both unsupported cases only show a toast: no share event or listener call follows,
        // unlike WxPlatform's NOT_INSTALLED event.
        if (!api.isWXAppInstalled()) { //判断是否安装了微信
            ShareUtils.showToast(context, "您还没有安装微信");
        } else if (api.getWXAppSupportAPI() < WX_TIMELINE_API_VERSION) {
            ShareUtils.showToast(context, "您的微信不支持分享到朋友圈");
        } else {
            WXImageObject imageObject = new WXImageObject();
            // When imagePath is present it replaces the compressed bitmap data, but bitmap still
            // supplies the thumbnail.
            if (!TextUtils.isEmpty(model.imagePath)) {
                imageObject.imagePath = model.imagePath;
            } else {
                imageObject.imageData = ShareUtils.compressJpegUnder500k(model.bitmap);
            }

            WXMediaMessage imageMessage = new WXMediaMessage(imageObject);

            imageMessage.thumbData = ShareUtils.compressPngUnder32k(model.bitmap);

            SendMessageToWX.Req imageReq = new SendMessageToWX.Req();

            imageReq.message = imageMessage;
            // 这里固定为朋友圈
            imageReq.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(imageReq);


        }
    }

}
