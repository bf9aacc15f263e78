package com.minebex.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.minebex.common.analyse.Analyser;
import com.minebex.common.share.platform.ShareManager;
import com.minebex.common.share.util.ShareConfig;
import com.minebex.common.share.util.ShareHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Sharing to a WeChat chat through ShareHelper hands the message to WeChat through the served
 * WeChat SDK; WeChat's answer comes back to the caller's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class WxShareTest {

    @Test
    public void aShareToAWeChatChatReachesWeChatAndItsAnswerTheCaller() {
        // as the app's start does
        Analyser.getInstance().init(RuntimeEnvironment.getApplication(), new CompatAnalyseFactory());
        ShareConfig.init(ShareConfig.builder().setWxAppId("wx0000000000000000"));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).installPackage(wechat);

        final List<String> results = new ArrayList<>();
        ShareHelper helper = new ShareHelper.ShareBuilder()
                .setTitle("夏日清凉节")
                .setLink("http://m.shop.example/a")
                .setImage(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888))
                .setListener((success, channel, model, msg) -> results.add(success + " " + channel))
                .build();
        helper.shareByName(activity, "weixin", 0, null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent toWeChat = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // a picture (the bitmap given) to a chat, read back with the SDK itself
        SendMessageToWX.Req sent = new SendMessageToWX.Req();
        sent.fromBundle(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        assertTrue(sent.message.mediaObject instanceof WXImageObject);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        ShareManager.handleWxResponse(activity, resp);
        assertEquals("[true weixin]", results.toString());
    }
}
