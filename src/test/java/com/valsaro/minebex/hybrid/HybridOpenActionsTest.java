/*
 * Checks the actions that leave the page or launch something. Each test sends one action and then
 * inspects the Intent that Robolectric recorded as the next started activity, whether the activity
 * is finishing, or the reply that arrives once the page resumes or receives a result. Actions that
 * answer later return null from send, and their reply is then read through lastReply with lastId.
 * Two tests reset or store a session in AccountManager, because the login and logoff actions
 * depend on the session state.
 */
package com.valsaro.minebex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valsaro.android.hbhybrid.HybridActionError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** Hybrid actions that open other screens, apps or dialogs from a page. */
@RunWith(RobolectricTestRunner.class)
public class HybridOpenActionsTest {

    /**
     * getNextStartedActivity removes the Intent it returns, so each call gives the following
     * launch, or null once none are left.
     */
    private static Intent started(BridgePage page) {
        return shadowOf(page.activity).getNextStartedActivity();
    }

    @Test
    public void openUrlByBrowserStartsABrowsableView() {
        BridgePage page = BridgePage.open();
        // The action answers null at once and hands the URL to an ACTION_VIEW intent in the
        // BROWSABLE category, with the URL as its data.
        assertEquals("null", page.send("openUrlByBrowser", "{\"url\":\"https://www.fallback.example/a\"}").result());
        Intent intent = started(page);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://www.fallback.example/a", intent.getDataString());
    }

    @Test
    public void openUrlOpensTheRouteAndAnswersWhenThePageComesBack() {
        BridgePage page = BridgePage.open();
        // The route opens now, but the answer is held until this page is shown again.
        assertNull(page.send("openURL", "{\"url\":\"https://m.babyshop.example/next.html\"}"));
        assertNotNull(started(page));
        // Pausing and then resuming the activity acts as the return from the opened page, and this
        // releases the held reply with the JSON text null.
        page.controller.pause().resume();
        assertEquals("null", page.lastReply(page.lastId()).result());
    }

    @Test
    public void openUrlWithCloseOpensAndClosesThisPage() {
        BridgePage page = BridgePage.open();
        page.send("openURLWithClose", "{\"url\":\"https://m.babyshop.example/next.html\"}");
        assertNotNull(started(page));
        // The page starts finishing in the same call that launches the target.
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void openUrlWithRefreshReloadsThisPageOnReturn() {
        BridgePage page = BridgePage.open();
        page.send("openURLWithRefresh", "{\"url\":\"https://m.babyshop.example/next.html\"}");
        // The count is taken after the action, so the extra reload can only come from the resume
        // below.
        int reloads = shadowOf(page.webView).getReloadInvocations();
        page.controller.pause().resume();
        assertEquals(reloads + 1, shadowOf(page.webView).getReloadInvocations());
        // Without a url the action fails instead of registering a reload.
        assertEquals(HybridActionError.CODE_FAILED, page.send("openURLWithRefresh", "{}").errorCode());
    }

    @Test
    public void bdReplaceUrlOpensTheTargetAndClosesThisPage() {
        BridgePage page = BridgePage.open();
        // Replies null at once and finishes this activity, so the target replaces the page.
        assertEquals("null", page.send("bdReplaceUrl", "{\"url\":\"https://m.babyshop.example/next.html\"}").result());
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void openDialogNeedsAUrl() {
        BridgePage page = BridgePage.open();
        assertEquals(HybridActionError.CODE_FAILED, page.send("openDialog", "{}").errorCode());
    }

    @Test
    public void redirectTakesOnlyScriptBundles() {
        BridgePage page = BridgePage.open();
        // An .html address is refused as an invalid parameter, while a .js address under /weex/ is
        // accepted.
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("redirect", "{\"url\":\"https://m.shop.example/a.html\"}").errorCode());
        assertEquals("null", page.send("redirect", "{\"url\":\"https://m.shop.example/weex/a.js\"}").result());
    }

    @Test
    public void openTaobaoUrlNeedsAUrl() {
        BridgePage page = BridgePage.open();
        assertEquals(HybridActionError.CODE_FAILED, page.send("openTaobaoUrl", "{}").errorCode());
    }

    @Test
    public void browseImagesNeedsImages() {
        BridgePage page = BridgePage.open();
        // An empty images array counts as missing images.
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("browseImages", "{\"images\":[]}").errorCode());
    }

    @Test
    public void photoBrowserNeedsUrls() {
        BridgePage page = BridgePage.open();
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("photoBrowser", "{}").errorCode());
    }

    @Test
    public void displayImgOpensTheImageViewer() {
        BridgePage page = BridgePage.open();
        assertEquals("true", page.send("displayImg", "{\"data\":[\"https://img.cdn.example/1.jpg\"]}").result());
        // The first entry of data reaches the viewer as the first element of the images
        // string-list extra.
        assertEquals("https://img.cdn.example/1.jpg", started(page).getStringArrayListExtra("images").get(0));
    }

    @Test
    public void loginAnswersWithTheSessionOrOpensLogin() {
        BridgePage page = BridgePage.open();
        // Clearing the session forces the branch that opens the login screen instead of answering
        // with a stored session.
        com.valsaro.minebex.account.AccountManager.clearUserData(); // whatever session an earlier class left
        assertNull(page.send("login", "{}"));
        Intent intent = started(page);
        assertEquals("com.valsaro.beifanli.mine.account.activity.LoginActivity", intent.getComponent().getClassName());
        // A cancelled result for that login intent makes the pending request fail with
        // CODE_FAILED.
        shadowOf(page.activity).receiveResult(intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(HybridActionError.CODE_FAILED, page.lastReply(page.lastId()).errorCode());
    }

    @Test
    public void playVideoOpensThePlayer() {
        BridgePage page = BridgePage.open();
        // The video URL goes in videoId and reaches the player as the path extra.
        assertEquals("true", page.send("playVideo", "{\"videoId\":\"https://v.cdn.example/1.mp4\"}").result());
        Intent intent = started(page);
        assertEquals("com.valsaro.beifanli.compat.selectpic.PlayerActivity", intent.getComponent().getClassName());
        assertEquals("https://v.cdn.example/1.mp4", intent.getStringExtra("path"));
    }

    @Test
    public void aliAuthAnswersTheSdkOutcomeAndNeedsAUrl() throws Exception {
        BridgePage page = BridgePage.open();
        // A missing url is rejected before any SDK call is made.
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("aliAuth", "{}").errorCode());
        page.send("aliAuth", "{\"url\":\"apiname=com.alipay.account.auth&app_id=1\"}");
        // awaitReply waits for the asynchronous answer, whereas lastReply only reads whatever has
        // already arrived.
        org.json.JSONObject result = page.awaitReply(page.lastId()).resultObject();
        assertEquals("6001", result.getString("result_code"));
        assertEquals(false, result.getBoolean("success"));
    }

    @Test
    public void openSystemSettingOpensTheNotificationSettings() {
        BridgePage page = BridgePage.open();
        page.send("openSystemSetting", "{\"type\":\"notification\"}");
        Intent intent = started(page);
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        // The package name is passed in EXTRA_APP_PACKAGE, so the settings screen opens for this
        // app.
        assertEquals(page.activity.getPackageName(), intent.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void logoffEndsTheSession() {
        BridgePage page = BridgePage.open();
        // A session is stored first, so an empty session afterwards shows that logoff cleared it.
        com.valsaro.minebex.account.AccountManager.saveSession("session-9");
        page.send("logoff", "{}");
        assertTrue(android.text.TextUtils.isEmpty(com.valsaro.minebex.account.AccountManager.getSession()));
    }
}
