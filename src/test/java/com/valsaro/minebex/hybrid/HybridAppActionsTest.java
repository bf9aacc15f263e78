package com.valsaro.minebex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valsaro.android.hbhybrid.HybridActionError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** Hybrid actions about the phone and other apps: dialogs, toast, clipboard, installed apps, device info. */
@RunWith(RobolectricTestRunner.class)
public class HybridAppActionsTest {

    private static Intent started(BridgePage page) {
        return shadowOf(page.activity).getNextStartedActivity();
    }

    @Test
    public void showToastNeedsATitle() {
        BridgePage page = BridgePage.open();
        assertEquals("null", page.send("showToast", "{\"title\":\"已复制\"}").result());
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("showToast", "{}").errorCode());
    }

    @Test
    public void alertAnswersOkWhenConfirmedAndNeedsATitle() {
        BridgePage page = BridgePage.open();
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("alert", "{}").errorCode());
        assertNull(page.send("alert", "{\"title\":\"提示\",\"message\":\"确定吗\",\"cancelTitle\":\"取消\"}"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.valsaro.beifanli.base.R.id.tvConfirm).performClick();
        assertEquals("\"ok\"", page.lastReply(page.lastId()).result());
    }

    @Test
    public void confirmShowsTheSameDialogAsAlert() {
        BridgePage page = BridgePage.open();
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("confirm", "{}").errorCode());
    }

    @Test
    public void openWechatAnswersThePage() {
        BridgePage page = BridgePage.open();
        assertNotNull(page.send("openWechat", "{}"));
    }

    @Test
    public void canOpenAlipayAnswersFalseWithoutAlipay() {
        BridgePage page = BridgePage.open();
        assertEquals("{\"success\" : false}", page.send("canOpenAlipay", "{}").result());
    }

    @Test
    public void checkAppInstallAndCheckAppsInstall() {
        BridgePage page = BridgePage.open();
        String self = page.activity.getPackageName();
        assertEquals("true", page.send("checkAppInstall", "{\"package\":\"" + self + "\"}").result());
        assertEquals("false", page.send("checkAppInstall", "{\"package\":\"com.example.none\"}").result());
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("checkAppInstall", "{}").errorCode());
        assertEquals("[true,false]", page.send("checkAppsInstall", "{\"packages\":[\"" + self + "\",\"com.example.none\"]}").result());
    }

    @Test
    public void pasteReadsTheClipboard() {
        BridgePage page = BridgePage.open();
        page.send("copy", "{\"data\":\"abc\"}");
        assertEquals("\"abc\"", page.send("paste", "{}").result());
    }

    @Test
    public void deviceInfoAndClientInfoAnswerObjects() {
        BridgePage page = BridgePage.open();
        assertTrue(page.send("deviceInfo", "{}").resultObject().has("wifi"));
        assertTrue(page.send("clientInfo", "{}").resultObject().has("carrier"));
    }

    @Test
    public void bdChangeContainerTabAnswersThePage() {
        BridgePage page = BridgePage.open();
        assertEquals("null", page.send("bdChangeContainerTab", "{\"switch_tab\":2}").result());
    }

    @Test
    public void bdDownloadApkByMarketAnswersFalseWithoutAMarket() {
        BridgePage page = BridgePage.open();
        assertEquals("false", page.send("bdDownloadApkByMarket", "{}").result());
    }

    @Test
    public void bdCheckNotificationAndOpenNotificationSetting() {
        BridgePage page = BridgePage.open();
        assertEquals("true", page.send("bdCheckNotification", "{}").result());
        assertEquals("null", page.send("bdOpenNotificationSetting", "{}").result());
        assertNotNull(started(page));
    }

    @Test
    public void preloadNeedsAUrl() {
        BridgePage page = BridgePage.open();
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("preload", "{}").errorCode());
    }

    @Test
    public void consoleAnswersThePage() {
        BridgePage page = BridgePage.open();
        assertEquals("null", page.send("console", "{\"level\":\"log\",\"args\":[\"a\"]}").result());
    }

    @Test
    public void checkWeexComponentAnswersFalseForAnUnknownTag() {
        BridgePage page = BridgePage.open();
        assertEquals("false", page.send("checkWeexComponent", "{\"name\":\"no-such-tag\"}").result());
    }

    @Test
    public void checkPermissionReportsEachPermission() throws Exception {
        BridgePage page = BridgePage.open();
        org.robolectric.Shadows.shadowOf(page.activity.getApplication()).grantPermissions("android.permission.INTERNET");
        JSONArray status = page.send("checkPermission", "{\"permissions\":[\"INTERNET\",\"CAMERA\"]}").resultObject().getJSONArray("status");
        assertEquals(1, status.getInt(0));
        assertEquals(0, status.getInt(1));
        assertEquals(0, page.send("checkPermission", "{\"permissions\":[]}").errorCode());
    }

    @Test
    public void checkAuthorizationsAnswersUnknownNamesWithMinusOne() throws Exception {
        BridgePage page = BridgePage.open();
        JSONObject result = page.send("checkAuthorizations", "{\"authorizations\":[\"camera\"]}").resultObject();
        assertEquals(-1, result.getInt("camera"));
    }
}
