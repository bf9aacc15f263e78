/*
 * Shares to WeChat through its open SDK and turns the responses, which arrive later, into toasts,
 * share events and OnShareListener calls. share stores the listener and model on the instance and
 * sends a request; ShareManager.handleWxResponse later calls handleResponse on that same instance,
 * which reads the stored fields. The platform must therefore stay current in ShareManager until
 * the response arrives. channelName is static and shared by all WeChat platforms, so the last
 * share call decides the name that is reported.
 */
package com.minebex.common.share.platform;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.minebex.common.share.R;
import com.minebex.common.share.ShareModel;
import com.minebex.common.share.event.ShareChannel;
import com.minebex.common.share.event.ShareEvent;
import com.minebex.common.share.util.ShareConfig;
import com.minebex.common.share.util.ShareUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * Function: 微信分享
 */
public class WxPlatform extends Platform {

    protected static IWXAPI sharedApi;
    // 微信分享回调渠道名称
    public static String channelName = "weixin";
    // 微信分享回调
    protected OnShareListener listener;
    // 分享数据模型
    protected ShareModel model;

    protected IWXAPI api;
    @Deprecated
    protected static void initStaticApi(Context context) {
        if (sharedApi == null) {
            sharedApi = WXAPIFactory.createWXAPI(
                    context.getApplicationContext(), ShareConfig.get().getWxAppId(), false);
            sharedApi.registerApp(ShareConfig.get().getWxAppId());
        }
    }

    /**
     * Builds and registers the API only on first use per instance, on the application context;
     * later calls reuse it and ignore the context they pass.
     */
    protected void initApi(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(
                    context.getApplicationContext(), ShareConfig.get().getWxAppId(), false);
            api.registerApp(ShareConfig.get().getWxAppId());
        }
    }

    @Override
    public void share(Context context, ShareModel model) throws IllegalArgumentException {
        // Because shareListener is copied here, a listener set after share never sees this share's
        // result.
        listener = shareListener;
        channelName = "weixin";
        this.model = model;

        initApi(context);
        // When WeChat is missing, a NOT_INSTALLED event is posted and the listener is never
        // called.
        if (api.isWXAppInstalled()) { //判断是否安装了微信
            sendMessage(model, SendMessageToWX.Req.WXSceneSession);
        } else {
            ShareUtils.showToast(context, "您还没有安装微信");
            ShareUtils.postShareEvent(ShareChannel.TYPE_NOT_INSTALLED, this.model, ShareChannel.CHANNEL_WECHAT);
        }
    }

    /**
     * 调起微信登录
     */
    @Override
    public void login(Context context) {
        initApi(context);
        if (api.isWXAppInstalled()) { //判断是否安装了微信
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state is the current time in milliseconds, so each request carries a different
            // value.
            req.state = String.valueOf(System.currentTimeMillis());
            api.sendReq(req);//这里是发送请求
        } else {
            ShareUtils.showToast(context, "您还没有安装微信");
            // Without WeChat, a SendAuth response with errCode Integer.MIN_VALUE is built and
            // wrapped in the same TYPE_RESULT event shape that handleResponse produces for a real
            // login response.
            Bundle bundle = new Bundle();
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = Integer.MIN_VALUE;
            resp.toBundle(bundle);
            ShareEvent event = new ShareEvent(ShareEvent.TYPE_RESULT, bundle);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void release(Context context) {
        // initApi runs first, so release works even if this instance never shared.
        initApi(context);
        api.unregisterApp();
    }

    protected void sendMessage(ShareModel model, int scene) {
        // Branch order matters: imageShare wins over the mini program fields, and the mini program
        // card needs both userName and path; otherwise a webpage card carrying url is sent.
        if(model.imageShare) {
            WXImageObject imageObject = new WXImageObject();
            // A non-empty imagePath is sent as a path, and bitmap then serves only for the
            // thumbnail; otherwise bitmap is also compressed into the image data.
            if (!TextUtils.isEmpty(model.imagePath)) {
                imageObject.imagePath = model.imagePath;
            } else {
                imageObject.imageData = ShareUtils.compressJpegUnder500k(model.bitmap);
            }

            WXMediaMessage imageMessage = new WXMediaMessage(imageObject);

            imageMessage.thumbData = ShareUtils.compressPngUnder32k(model.bitmap);

            // Unlike the other two requests, this one sets no transaction.
            SendMessageToWX.Req imageReq = new SendMessageToWX.Req();

            imageReq.message = imageMessage;
            imageReq.scene = scene;
            api.sendReq(imageReq);

        }else if(!TextUtils.isEmpty(model.miniProgramUserName) && !TextUtils.isEmpty(model.miniProgramPath)){
            // 分享小程序
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.webpageUrl = model.url;
            miniProgram.userName = model.miniProgramUserName;
            miniProgram.path = model.miniProgramPath;
            miniProgram.miniprogramType = model.miniProgramType;
            miniProgram.withShareTicket = true;

            // 用WXMiniProgramObject对象初始化一个WXMediaMessage对象

            WXMediaMessage msg = new WXMediaMessage(miniProgram);
            msg.title = model.title;
            msg.description = model.description;

            // Uses compressPngUnder128k, whereas the other cards use compressPngUnder32k.
            msg.thumbData = ShareUtils.compressPngUnder128k(model.bitmap);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is the current time in milliseconds, which tags each request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);

        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = model.url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = model.title;
            msg.description = model.description;

            msg.thumbData = ShareUtils.compressPngUnder32k(model.bitmap);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene;

            api.sendReq(req);
        }

    }

    @Override
    protected void checkModel(ShareModel model) throws IllegalArgumentException {
        // Adds the bitmap requirement to the four base fields, since every message type builds its
        // thumbnail from bitmap.
        super.checkModel(model);
        if (model.bitmap == null) {
            // 检测参数是否合法
            throw new IllegalArgumentException();
        }
    }

    /**
     * Login responses become a TYPE_RESULT ShareEvent holding the response bundle. Share responses
     * map errCode to a toast, a ShareChannel event on the WeChat channel and, except for a cancel,
     * a listener call.
     */
    public void handleResponse(Context context, BaseResp resp) {
        int result ;
        if (resp instanceof SendAuth.Resp) {
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            ShareEvent event = new ShareEvent(ShareEvent.TYPE_RESULT, bundle);
            EventBus.getDefault().post(event);

        } else {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = R.string.share_tip_success;
                    ShareUtils.postShareEvent(ShareChannel.TYPE_SUCCESS, model, ShareChannel.CHANNEL_WECHAT);
                    ShareUtils.showToastRes(context, result);
                    // model and channelName hold the values stored by the last share call.
                    if (listener != null) listener.onShareResult(true, channelName, model, null);
                    break;
                // A cancel posts an event and shows a toast but never calls the listener.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ShareUtils.postShareEvent(ShareChannel.TYPE_CANCEL, model, ShareChannel.CHANNEL_WECHAT);
                    result = R.string.share_tip_cancel;
                    ShareUtils.showToastRes(context, result);
                    break;
                // Auth denial reports failure with the message "分享返回", and every other code
                // reports "分享被拒绝".
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = R.string.share_tip_back;
                    ShareUtils.postShareEvent(ShareChannel.TYPE_FAIL, model, ShareChannel.CHANNEL_WECHAT);
                    ShareUtils.showToastRes(context, result);
                    if (listener != null) listener.onShareResult(false, channelName, model, "分享返回");
                    break;
                // Every errCode not listed above is treated as a failure.
                default:
                    ShareUtils.postShareEvent(ShareChannel.TYPE_FAIL, model, ShareChannel.CHANNEL_WECHAT);
                    result = R.string.share_tip_deny;
                    ShareUtils.showToastRes(context, result);
                    if (listener != null) listener.onShareResult(false, channelName, model, "分享被拒绝");
                    break;
            }
        }
    }
}
