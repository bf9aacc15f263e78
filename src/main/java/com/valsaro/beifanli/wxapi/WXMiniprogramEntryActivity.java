/*
 * Launches a WeChat mini program and then closes itself at once. The mini program id, path and
 * type come from the router extras of the launching intent. The type string is mapped to an SDK
 * constant, with release as the fallback.
 */
package com.valsaro.beifanli.wxapi;

import android.os.Bundle;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.share.util.ShareConfig;
import com.valsaro.minebex.activity.BaseActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXMiniprogramEntryActivity extends BaseActivity {
    public static final String RELEASE_TYPE = "release";
    public static final String TEST_TYPE = "test";
    public static final String PREVIEW_TYPE = "preview";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, ShareConfig.get().getWxAppId());

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = HBRouter.getString(getIntent().getExtras(), "miniprogramid", "");
        req.path = HBRouter.getString(getIntent().getExtras(), "miniprogrampath", "");
        String miniprogramType = HBRouter.getString(getIntent().getExtras(), "miniprogramtype", "");
        // The match is exact and case-sensitive. "preview" selects the preview type, while
        // "Preview", "" or any unknown value falls through to release.
        switch (miniprogramType) {
            case RELEASE_TYPE:
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                break;
            case TEST_TYPE:
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
                break;
            case PREVIEW_TYPE:
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
                break;
            default:
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                break;
        }

        // The request is fire-and-forget: finish follows immediately, and no response is handled
        // in this class.
        api.sendReq(req);
        finish();

    }
}
