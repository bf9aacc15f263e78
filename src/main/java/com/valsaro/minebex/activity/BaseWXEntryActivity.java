/*
 * Receives WeChat SDK callbacks. onCreate builds an IWXAPI with the configured app id, registers
 * it and passes it the launching intent. The SDK then calls back onReq or onResp on this activity.
 */
package com.valsaro.minebex.activity;

import android.os.Bundle;

import com.minebex.common.share.platform.ShareManager;
import com.minebex.common.share.util.ShareConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaseWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    protected IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, ShareConfig.get().getWxAppId(), false);
        wxApi.registerApp(ShareConfig.get().getWxAppId());
        wxApi.handleIntent(getIntent(), this);
    }


    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        try {
            // The response goes to ShareManager; any exception from it is caught, so finish()
            // still runs after every response.
            ShareManager.handleWxResponse(this, baseResp);
        } catch (Exception e) {
        }
        finish();
    }
}
