/*
 * Receives WeChat pay results. onCreate and onNewIntent both hand their intent to handleIntent,
 * which calls onResp. onResp logs pay-type responses, finishes the activity, then reports the
 * outcome to the WXPayApi singleton, using the errCode as a string.
 */
package com.valsaro.beifanli.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valsaro.minebex.trade.payapi.WXPayApi;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, Consts.getWxAppId());
        wxApi.registerApp(Consts.getWxAppId());
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent that was delivered.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LogUtils.debug("weihao", String.format("wxpay response errCode:%d, errStr:%s", resp.errCode, resp.errStr));
        }
        // finish does not return from the method, so the WXPayApi notification below still runs.
        finish();
        // Only errCode 0 counts as success; for example, -2 calls onPayFailed("-2", ...). The
        // report is not gated on the pay command type.
        if (resp.errCode != 0) {
            WXPayApi.getInstance().onPayFailed(String.valueOf(resp.errCode), "支付失败");
        } else {
            WXPayApi.getInstance().onPaySuccess(String.valueOf(resp.errCode), "支付成功");
        }

    }
}
