/*
 * Only launches the WeChat app and ignores the model. A new API object is created for each call
 * without registering, and a false result from openWXApp shows a toast.
 */
package com.minebex.common.share.platform;

import android.content.Context;
import android.widget.Toast;

import com.minebex.common.share.ShareModel;
import com.minebex.common.share.util.ShareConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Function: 打开微信
 */
public class WxOpenPlatform extends Platform {

    @Override
    public void login(Context context) {

    }

    @Override
    public void share(Context context, ShareModel model) throws IllegalArgumentException {
        IWXAPI api = WXAPIFactory.createWXAPI(context, ShareConfig.get().getWxAppId());
        boolean openResult = api.openWXApp();
        // No listener, callback or share event is issued in either case.
        if(!openResult)Toast.makeText(context,"请确认微信已安装",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void release(Context context) {

    }
}
