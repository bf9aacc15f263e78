/*
 * Keeps one static current platform. createPlatform maps a type code to a new wrapped platform and
 * replaces the previous one; WeChat responses that later arrive through handleWxResponse go to
 * that platform only if it is a WxPlatform. clear drops it, so only the most recent platform
 * receives responses.
 */
package com.minebex.common.share.platform;

import android.content.Context;
import android.content.Intent;

import com.minebex.common.share.util.ShareConfig;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Function: 分享平台管理
 */
public class ShareManager {

    // 当前分享平台
    private static PlatformWrapper current;

    /**
     * Unwraps the wrapper; returns null when nothing was created or the last type code was
     * unknown.
     */
    private static Platform getCurrentPlatform() {
        if (current != null && current.getDelegate() != null) {
            return current.getDelegate();
        }
        return null;
    }

    /**
     * 创建某个分享类型
     */
    public static Platform createPlatform(int type) {
        // Each call builds fresh instances, so the listener and callback must be set on the
        // returned platform. For example, type 9 yields a wrapped WxTimelinePlatform, while type 5
        // sets current to null and returns null.
        switch (type) {
            case 2:
                current = new PlatformWrapper(new WxPlatform());
                break;
            case 3:
                current = new PlatformWrapper(new WxTimelineMessagePlatform());
                break;
            case 6:
                current = new PlatformWrapper(new CopyPlatform());
                break;
            case 7:
                current = new PlatformWrapper(new RouterPlatform());
                break;
            case 8:
                current = new PlatformWrapper(new SmsPlatform());
                break;
            case 9: //微信分享到朋友圈
                current = new PlatformWrapper(new WxTimelinePlatform());
                break;
            case 10:
                current = new PlatformWrapper(new WxTimelineMultiImagePlatform());
                break;
            case 11: //保存图片到本地
                current = new PlatformWrapper(new SaveImagePlatform());
                break;
            case 12:
                current = new PlatformWrapper(new WxMiniProgramPlatform());
                break;
            case 14:
                current = new PlatformWrapper(new WxSubscribeMessage());
                break;
            case 15:
                current = new PlatformWrapper(new WxOpenPlatform());
                break;
            default:
                current = null;
                break;
        }
        return current;
    }
    
    public static boolean isWxSupported(Context context) {
        // Requires an installed WeChat with a SupportAPI level of at least
        // WX_TIMELINE_API_VERSION; the API object is built on the application context and never
        // registered.
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(),
                ShareConfig.get().getWxAppId(), false);
        return mWxApi.isWXAppInstalled()
                && mWxApi.getWXAppSupportAPI() >= Platform.WX_TIMELINE_API_VERSION;
    }
    
    public static void handleWxResponse(Context context, BaseResp resp) {
        // Subclasses such as WxTimelinePlatform, WxMiniProgramPlatform and WxSubscribeMessage also
        // match; with any other platform, or none, the response is dropped without notice.
        if (getCurrentPlatform() instanceof WxPlatform) {
            ((WxPlatform) current.getDelegate()).handleResponse(
                    context, resp);
        }
    }

    public static void clear() {
        current = null;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public static void onNewIntent(Intent intent) {

    }
}
