/*
 * Builds the POST request for rebate.fish.video.done, which reports a finished ad video and is
 * parsed as CommonData. The constructor fills in the app name and user id, and chained setters add
 * the business id, scene and extra data.
 */
package com.valsaro.minebex.videoads.request;

import android.text.TextUtils;

import com.valsaro.minebex.AppConfig;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.videoads.launcher.VideoAdsLauncher;

public class VerifyVideoAdsRequest extends BaseApiRequest<CommonData> {

    public VerifyVideoAdsRequest() {
        setRequestType(NetRequest.RequestType.POST);
        setApiMethod("rebate.fish.video.done");
        mEntityParams.put("appName", AppConfig.appName);
        // Sends uid 0 when AccountManager has no user info.
        int uid = AccountManager.getUserInfo() != null ? AccountManager.getUserInfo().mUId : 0;
        mEntityParams.put("uid", String.valueOf(uid));
    }

    public VerifyVideoAdsRequest setBizId(String bizId) {
        mEntityParams.put("bizId", bizId);
        // cipherText, derived from bizId through VideoAdsLauncher.encrypt, is added only for a
        // non-empty bizId, while bizId itself is put unconditionally.
        if (!TextUtils.isEmpty(bizId)) {
            mEntityParams.put("cipherText", VideoAdsLauncher.encrypt(bizId));
        }
        return this;
    }

    public VerifyVideoAdsRequest setSceneId(String sceneId) {
        mEntityParams.put("sceneId", sceneId);
        return this;
    }

    public VerifyVideoAdsRequest setExtra(String extra) {
        // An empty or null extra leaves extraData out of the body.
        if (!TextUtils.isEmpty(extra)) {
            mEntityParams.put("extraData", extra);
        }
        return this;
    }

    @Override
    protected String getHost() {
        return com.valsaro.minebex.videoads.VideoConstants.getGatewayUrl();
    }
}
