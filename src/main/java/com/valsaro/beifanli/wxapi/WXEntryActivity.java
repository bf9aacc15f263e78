/*
 * Handles callbacks from the WeChat SDK. onCreate creates and registers the API with the app id,
 * then hands the launching intent to handleIntent, which calls onReq or onResp. onReq turns the
 * incoming message into a deep link through getTargetUrl and opens it only inside this app. onResp
 * passes the result to ShareManager. Both callbacks finish the activity, and onDestroy detaches
 * the API.
 */
package com.valsaro.beifanli.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.minebex.common.share.platform.ShareManager;
import com.google.gson.JsonObject;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.GsonUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

@PageTag
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    private static final String OPEN_TYPE = "open";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, Consts.getWxAppId(), false);
        wxApi.registerApp(Consts.getWxAppId());
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        String url = getTargetUrl(baseReq);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Restricting the VIEW intent to this package keeps the link inside the app. The
        // resolveActivity check avoids an ActivityNotFoundException when no screen here handles
        // the URI.
        intent.setPackage(getPackageName());
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        // Finishes whether or not a screen was started.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any exception from ShareManager is swallowed so that finish still runs.
        try {
            ShareManager.handleWxResponse(getApplicationContext(), baseResp);
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * messageExt is preferred over the WXAppExtendObject extInfo. For example,
     * {"type":"open","parameters":{"target":"T"}} yields T. A missing or different type, a missing
     * target, or any parse or cast exception keeps the default home link.
     */
    private String getTargetUrl(BaseReq baseReq) {
        String target = "beidianapp://bd/mart/home";
        try {
            String msgExt = "";
            if (baseReq instanceof ShowMessageFromWX.Req) {
                ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;   // 微信传回的消息
                if (req.message != null) {
                    if (!TextUtils.isEmpty(req.message.messageExt)) {
                        msgExt = req.message.messageExt;
                    } else if (req.message.mediaObject instanceof WXAppExtendObject) {
                        WXAppExtendObject appExtendObject = (WXAppExtendObject) req.message.mediaObject;
                        if (!TextUtils.isEmpty(appExtendObject.extInfo)) {
                            msgExt = appExtendObject.extInfo;
                        }

                    }
                }
            }

            if (!TextUtils.isEmpty(msgExt)) {
                // fromJsonSafe can return null, which the next line checks before reading fields.
                JsonObject obj = GsonUtils.fromJsonSafe(msgExt, JsonObject.class);
                if (obj != null && obj.has("type") && TextUtils.equals(obj.get("type").getAsString(), OPEN_TYPE)) {
                    if (obj.has("parameters") && obj.get("parameters").isJsonObject()) {
                        JsonObject parameters = obj.get("parameters").getAsJsonObject();
                        // getAsString on a numeric primitive returns its text form, so a numeric
                        // target also passes.
                        if (parameters != null && parameters.has("target") && parameters.get("target").isJsonPrimitive()) {
                            target = parameters.get("target").getAsString();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return target;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onDestroy that runs without wxApi having been assigned.
        if (wxApi != null) {
            wxApi.detach();
        }
    }
}
