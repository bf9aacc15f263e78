/*
 * Exercises bridge actions used by shop landing pages, checking each reply and what appeared: the
 * latest dialog, a text view in the activity, a started activity's extra, or calls recorded by the
 * local backend. signedInPage points the app at LocalBackend and saves a session from its login
 * before returning the page; the After hook empties the session so the next test starts signed
 * out. Actions answered through a dialog or a payment reply later, and the test reads that reply
 * by the id of its send.
 */
package com.valsaro.minebex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.beifanli.base.dialog.ConfirmGoTaoBaoDialog;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.compat.dialog.GotoMallDialog;
import com.valsaro.beifanli.compat.dialog.GotoWebviewLoadingDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Actions a shop's landing page uses: the jump dialogs, the mall rebate bar, the device report, paying,
 * the Taobao authorization, the JD union jump.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridMallActionsTest {

    /** A page of a signed-in user, with the app pointed at the backend replacement. */
    private static BridgePage signedInPage() {
        // The page is opened first so its activity's application can be pointed at the backend.
        BridgePage page = BridgePage.open();
        backend.LocalBackend.start();
        // reset clears what earlier tests recorded, so the pay call count below starts from zero.
        backend.LocalBackend.reset();
        backend.LocalBackend.pointApp(page.activity.getApplication());
        AccountManager.saveSession(backend.LocalBackend.get().login("13800000000"));
        return page;
    }

    @After
    public void signOut() {
        // An empty session string is how signing out is done here.
        AccountManager.saveSession("");
    }

    @Test
    public void loadingDialogShowsTheJumpPictureAndNeedsOne() {
        BridgePage page = BridgePage.open();
        assertEquals("true", page.send("loadingDialog", "{\"dialogImgUrl\":\"https://img.shop.example/jump.png\"}").result());
        // The latest dialog shown must be the jump loading dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GotoWebviewLoadingDialog);
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("loadingDialog", "{}").errorCode());
    }

    @Test
    public void showMallToolbarAddsTheRebateBarAndShowsTheRebateDialog() {
        BridgePage page = BridgePage.open();
        String params = "{\"id\":\"7\",\"brokerageDesc\":\"最高返5%\",\"rebatePercent\":\"5%\",\"logoUrl\":\"\"}";
        assertEquals("true", page.send("showMallToolbar", params).result());
        // The brokerageDesc text appears in the floating rebate bar of the activity.
        assertEquals("最高返5%", ((TextView) page.activity.findViewById(R.id.tvFloatRebate)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof GotoMallDialog);
        // With only an id and none of the other fields, the call is an invalid-param error.
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("showMallToolbar", "{\"id\":\"7\"}").errorCode());
    }

    @Test
    public void bdDeviceInfoAnswersTheDeviceReport() throws Exception {
        BridgePage page = BridgePage.open();
        JSONObject info = page.send("bdDeviceInfo", "{}").resultObject();
        assertEquals("ANDROID", info.getString("device_os"));
        // is_root is Y or N depending on the machine, so only its form is checked.
        assertTrue(info.getString("is_root").equals("Y") || info.getString("is_root").equals("N"));
        assertTrue(info.has("screen_res"));
    }

    @Test
    public void thirdPayByAlipayAnswersThePaymentsOutcome() throws Exception {
        BridgePage page = signedInPage();
        page.send("thirdPay", "{\"channel\":\"alipay\",\"params\":{\"order_id\":\"88\"}}");
        JSONObject result = page.awaitReply(page.lastId()).resultObject();
        // the Alipay stand-in answers unpaid, as a user who cancelled
        assertEquals(false, result.getBoolean("success"));
        assertEquals("6001", result.getString("code"));
        // Exactly one request reached the backend's pay method for this order.
        assertEquals(1, backend.LocalBackend.get().calls("minebex.module.trade.biz.pay").size());
    }

    @Test
    public void thirdPayRefusesAnUnknownChannelAndWeixinWithoutWechat() throws Exception {
        BridgePage page = signedInPage();
        // An unknown channel is refused at once with error code 99.
        assertEquals(99, page.send("thirdPay", "{\"channel\":\"unionpay\",\"params\":{}}").errorCode());
        page.send("thirdPay", "{\"channel\":\"weixin\",\"params\":{\"order_id\":\"88\"}}");
        JSONObject result = page.awaitReply(page.lastId()).resultObject();
        assertEquals(false, result.getBoolean("success"));
        // weixin answers later with success false and code -1, since the test device has no
        // WeChat.
        assertEquals(-1, result.getInt("code"));
    }

    @Test
    public void requestTaobaoPermissionAnswersTrueWhenTheUserGoesOn() {
        BridgePage page = signedInPage();
        // No immediate reply: the answer waits on the user's choice in the dialog.
        assertNull(page.send("requestTaobaoPermission", "{}"));
        ConfirmGoTaoBaoDialog dialog = (ConfirmGoTaoBaoDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(com.valsaro.beifanli.base.R.id.btConfirm).performClick();
        assertEquals("true", page.lastReply(page.lastId()).result());
    }

    @Test
    public void requestTaobaoPermissionFailsWhenTheUserCloses() {
        BridgePage page = BridgePage.open();
        page.send("requestTaobaoPermission", "{}");
        // Closing the dialog instead of confirming gives the generic failure code; this page is
        // not signed in.
        ShadowDialog.getLatestDialog().findViewById(com.valsaro.beifanli.base.R.id.vClose).performClick();
        assertEquals(HybridActionError.CODE_FAILED, page.lastReply(page.lastId()).errorCode());
    }

    @Test
    public void openJDUrlOpensTheJdPageAndNeedsAUrl() {
        BridgePage page = BridgePage.open();
        String url = "https://m.storefront.example/jd/100.html";
        // The result is 200 as JSON text, and the started activity carries the url in its url
        // extra.
        assertEquals("200", page.send("openJDUrl", "{\"url\":\"" + url + "\"}").result());
        assertEquals(url, shadowOf(page.activity).getNextStartedActivity().getStringExtra("url"));
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("openJDUrl", "{}").errorCode());
    }
}
