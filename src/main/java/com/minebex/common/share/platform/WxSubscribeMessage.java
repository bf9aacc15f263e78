/*
 * Sends a WeChat subscribe-message request built from the model's scene, templateId and reserved.
 * Every response goes through the normal WxPlatform handling first and is then relayed to an
 * optional IResponseListener.
 */
package com.minebex.common.share.platform;

import android.content.Context;
import android.text.TextUtils;

import com.minebex.common.share.ShareModel;
import com.minebex.common.share.util.ShareUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;

/**
 * Function: 微信小程序订阅类型消息
 *
 */
public class WxSubscribeMessage extends WxPlatform {


    public interface IResponseListener {
        void onResponse(BaseResp resp);
    }

    @Override
    protected void checkModel(ShareModel model) throws IllegalArgumentException {
        // Replaces the inherited check instead of extending it, so templateId is the only required
        // field; title, url, images and bitmap may be absent.
        if (TextUtils.isEmpty(model.templateId)) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void share(Context context, ShareModel model) {
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.scene = model.scene;
        req.templateID = model.templateId;
        req.reserved = model.reserved;

        initApi(context);
        // Without WeChat installed, only a toast appears: no share event is posted and no response
        // follows.
        if (!api.isWXAppInstalled()) { //判断是否安装了微信
            ShareUtils.showToast(context, "您还没有安装微信");
        } else {
            api.sendReq(req);
        }
    }

    private IResponseListener responseListener;

    public void setResponseListener(IResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void handleResponse(Context context, BaseResp resp) {
        // Super runs first, so toasts and share events are issued before the listener sees the raw
        // response.
        super.handleResponse(context, resp);

        if (responseListener != null) {
            responseListener.onResponse(resp);
        }
    }
}
