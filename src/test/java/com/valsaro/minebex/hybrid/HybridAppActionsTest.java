/*
 * Each test opens a web container page through BridgePage, sends bridge messages by action name
 * with a JSON data string, and reads the reply the bridge evaluated back into the page. A reply is
 * either an error, whose code is compared to HybridActionError constants, or the JSON text the
 * script would see. Results are therefore compared as text, such as "null", "true" or "\"abc\"".
 * When an action waits for a dialog, send returns null and the reply is read later with lastReply.
 * Robolectric shadows supply installed packages, granted permissions and the record of started
 * intents.
 */
package com.valsaro.minebex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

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

    /**
     * Pops the next intent the page's activity started, or null. Each call consumes one intent, so
     * a test can read each start only once.
     */
    private static Intent started(BridgePage page) {
        return shadowOf(page.activity).getNextStartedActivity();
    }

    @Test
    public void showToastNeedsATitle() {
        BridgePage page = BridgePage.open();
        // A successful toast answers the JSON literal null, which differs from having no reply at
        // all. An empty data object lacks a title and is refused.
        assertEquals("null", page.send("showToast", "{\"title\":\"已复制\"}").result());
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("showToast", "{}").errorCode());
    }

    @Test
    public void alertAnswersOkWhenConfirmedAndNeedsATitle() {
        BridgePage page = BridgePage.open();
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("alert", "{}").errorCode());
        // The alert gives no reply until the user acts, so send returns null. Clicking the confirm
        // view on the latest dialog then produces the "ok" reply for the same message id.
        assertNull(page.send("alert", "{\"title\":\"提示\",\"message\":\"确定吗\",\"cancelTitle\":\"取消\"}"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.valsaro.beifanli.base.R.id.tvConfirm).performClick();
        assertEquals("\"ok\"", page.lastReply(page.lastId()).result());
    }

    @Test
    public void confirmShowsTheSameDialogAsAlert() {
        BridgePage page = BridgePage.open();
        // confirm refuses an empty data object with the same parameter error as alert.
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("confirm", "{}").errorCode());
    }

    /** WeChat's signing certificate, which the WeChat SDK checks before it opens WeChat. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    @Test
    public void openWechatOpensWechatWhenInstalled() {
        BridgePage page = BridgePage.open();
        // With the package absent, the action fails and starts nothing. The same page is then
        // reused after the package is installed.
        assertEquals(HybridActionError.CODE_FAILED, page.send("openWechat", "{}").errorCode());
        assertNull(started(page));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.tencent.mm";
        installed.signatures = new Signature[] {new Signature(WECHAT_CERTIFICATE)};
        shadowOf(page.activity.getPackageManager()).installPackage(installed);
        // A launcher activity with a MAIN/LAUNCHER filter gives the package manager an entry point
        // to resolve, and the test expects openWechat to start exactly that component.
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(page.activity.getPackageManager()).addActivityIfNotPresent(wechat);
        shadowOf(page.activity.getPackageManager()).addIntentFilterForActivity(wechat, filter);
        assertEquals("true", page.send("openWechat", "{}").result());
        assertEquals(wechat, started(page).getComponent());
    }

    @Test
    public void canOpenAlipayAnswersFalseWithoutAlipay() {
        BridgePage page = BridgePage.open();
        // The result is compared as exact text, including the spaces around the colon, so an equal
        // JSON reply formatted differently would fail here.
        assertEquals("{\"success\" : false}", page.send("canOpenAlipay", "{}").result());
    }

    @Test
    public void checkAppInstallAndCheckAppsInstall() {
        BridgePage page = BridgePage.open();
        // The test app's own package is installed under Robolectric, so it serves as the present
        // case against a made-up absent name.
        String self = page.activity.getPackageName();
        assertEquals("true", page.send("checkAppInstall", "{\"package\":\"" + self + "\"}").result());
        assertEquals("false", page.send("checkAppInstall", "{\"package\":\"com.example.none\"}").result());
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("checkAppInstall", "{}").errorCode());
        // checkAppsInstall answers a JSON array in the order the packages were given: own package
        // true, missing package false.
        assertEquals("[true,false]", page.send("checkAppsInstall", "{\"packages\":[\"" + self + "\",\"com.example.none\"]}").result());
    }

    @Test
    public void pasteReadsTheClipboard() {
        BridgePage page = BridgePage.open();
        // The reply to copy is ignored. copy just has to put abc on the clipboard before paste
        // reads it back as a JSON string.
        page.send("copy", "{\"data\":\"abc\"}");
        assertEquals("\"abc\"", page.send("paste", "{}").result());
    }

    @Test
    public void deviceInfoAndClientInfoAnswerObjects() {
        BridgePage page = BridgePage.open();
        // Only one key per object is checked, because the values come from the emulated device.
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
        // Notifications read as enabled here. Opening the setting answers null and starts an
        // activity, and the test checks only that some intent was started.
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
        // Only INTERNET is granted. The short names are expected to map to these permissions,
        // giving status 1 for granted and 0 for denied, in request order.
        org.robolectric.Shadows.shadowOf(page.activity.getApplication()).grantPermissions("android.permission.INTERNET");
        JSONArray status = page.send("checkPermission", "{\"permissions\":[\"INTERNET\",\"CAMERA\"]}").resultObject().getJSONArray("status");
        assertEquals(1, status.getInt(0));
        assertEquals(0, status.getInt(1));
        // An empty permissions array still answers an error, and its code is 0.
        assertEquals(0, page.send("checkPermission", "{\"permissions\":[]}").errorCode());
    }

    @Test
    public void checkAuthorizationsAnswersUnknownNamesWithMinusOne() throws Exception {
        BridgePage page = BridgePage.open();
        JSONObject result = page.send("checkAuthorizations", "{\"authorizations\":[\"camera\"]}").resultObject();
        // -1 marks an authorization name that the action does not recognise.
        assertEquals(-1, result.getInt("camera"));
    }

    @Test
    public void checkAuthorizationsWithoutTheArrayAnswersAParameterError() {
        BridgePage page = BridgePage.open();
        // Leaving out the authorizations array is a parameter error, unlike an unrecognised name
        // inside it.
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("checkAuthorizations", "{}").errorCode());
    }
}
