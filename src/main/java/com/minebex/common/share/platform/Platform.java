/*
 * Base contract for share targets: subclasses implement login, share and release, and callers
 * attach an OnShareListener for outcomes and a ShareCallBack that subclasses may pass on.
 * PlatformWrapper runs checkModel on the delegate before share, so an override of checkModel
 * decides which ShareModel fields a target requires.
 */
package com.minebex.common.share.platform;

import android.content.Context;
import android.text.TextUtils;

import com.minebex.common.share.ShareModel;

/**
 * Function: 分享平台抽象类
 */
public abstract class Platform {

    /** 朋友圈图片分享所需的最低微信 SupportAPI */
    public static final int WX_TIMELINE_API_VERSION = 0x21020001;

    /** 分享超时时间 */
    public static final long TIMEOUT_MS = 1380;

    /**
     * 自定义分享回调
     */
    public OnShareListener shareListener;

    public void setOnShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * 分享后回调
     */
    protected ShareCallBack shareCallBack;

    /**
     * Protected, so only subclasses read it; SaveImagePlatform hands it on to its dialog fragment.
     */
    public void setShareCallBack(ShareCallBack shareCallBack) {
        this.shareCallBack = shareCallBack;
    }
    
    /**
     * 检查data信息是否合法
     */
    protected void checkModel(ShareModel model) throws IllegalArgumentException {
        // TextUtils.isEmpty treats null and "" alike, so a null or empty value in any of the four
        // fields rejects the model with an IllegalArgumentException that has no message.
        if (TextUtils.isEmpty(model.title) || TextUtils.isEmpty(model.url)
                || TextUtils.isEmpty(model.imageUrl) || TextUtils.isEmpty(model.description)) {
            // 检测参数是否合法

            throw new IllegalArgumentException();
        }
    }

    /**
     * 第三方分享平台登录
     */
    public abstract void login(Context context);

    /**
     * 分享入口
     */
    public abstract void share(Context context, ShareModel model) throws IllegalArgumentException;
    
    /**
     * 第三方分享平台注销
     */
    public abstract void release(Context context);
    
    
    public interface ShareCallBack {
        void onResult(Context context, int result, boolean finish);
    }
    
    public interface OnShareListener {

        /**
         * 分享回调
         * @param success 是否成功
         * @param channel 分享到的渠道
         * @param shareData 分享的信息
         * @param message 错误信息
         */
        void onShareResult(boolean success, String channel, ShareModel shareData, String message);
    }

}
