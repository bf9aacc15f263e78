/*
 * Covers bridge actions that store or hand over data, each test checking both the reply text and
 * the state left behind: memory storage, cache files, the global message registry, ValueHolder,
 * PageSessionTracker, the EventBus or the local backend. Replies are JSON text, so a string result
 * is quoted ("\"v1\"") while booleans and null read bare. Some actions answer later; the test then
 * reads lastReply or awaitReply by the id of the earlier send.
 */
package com.valsaro.minebex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.cache.CacheManager;
import com.valsaro.minebex.model2.MineBexBaseModel;
import com.valsaro.minebex.utils.ValueHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hybrid actions that keep or pass data: storage, documents, global messages, config, the current user. */
@RunWith(RobolectricTestRunner.class)
public class HybridDataActionsTest {

    @Test
    public void storageSetGetRemoveAndClear() {
        BridgePage page = BridgePage.open();
        // the memory tier (the persistent one is encrypted by the native library, absent here)
        assertEquals("true", page.send("storage", "{\"type\":\"set\",\"key\":\"k\",\"data\":\"v1\"}").result());
        // get answers the stored value as JSON text, hence the quotes; a missing key answers false
        // rather than an error, as the later gets show.
        assertEquals("\"v1\"", page.send("storage", "{\"type\":\"get\",\"key\":\"k\"}").result());
        assertEquals("true", page.send("storage", "{\"type\":\"remove\",\"key\":\"k\"}").result());
        assertEquals("false", page.send("storage", "{\"type\":\"get\",\"key\":\"k\"}").result());
        page.send("storage", "{\"type\":\"set\",\"key\":\"m\",\"data\":\"v2\"}");
        // clear drops every key, so m, set just before, reads back false.
        assertEquals("true", page.send("storage", "{\"type\":\"clear\"}").result());
        assertEquals("false", page.send("storage", "{\"type\":\"get\",\"key\":\"m\"}").result());
    }

    @Test
    public void writeDocThenDeleteDocRefusingPathsOutsideTheCache() {
        BridgePage page = BridgePage.open();
        assertEquals("null", page.send("writeDoc", "{\"filename\":\"draft\",\"content\":\"hello\"}").result());
        // The cache file name equals the filename param, so CacheManager reads the written content
        // straight back.
        assertEquals("hello", CacheManager.readFromFile(page.activity, "draft"));
        // Names with a parent segment are refused, leading or in the middle as in a/../draft,
        // which would resolve to draft itself.
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("writeDoc", "{\"filename\":\"../x\",\"content\":\"y\"}").errorCode());
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("deleteDoc", "{\"filename\":\"a/../draft\"}").errorCode());
        assertEquals("null", page.send("deleteDoc", "{\"filename\":\"draft\"}").result());
        assertNull(CacheManager.readFromFile(page.activity, "draft"));
    }

    @Test
    public void aModelCachedWithoutExpiryReadsBack() {
        // The cache calls below go through AppGlobals.application rather than a page's activity,
        // so the app is started first.
        BridgePage.startApp();
        MineBexBaseModel model = new MineBexBaseModel();
        model.mDownLevel = 2;
        CacheManager.put(AppGlobals.application, "model", model);
        assertEquals(2, CacheManager.getModel(AppGlobals.application, "model", MineBexBaseModel.class).mDownLevel);
        // Removing the entry keeps this key out of later tests that share the cache.
        CacheManager.remove(AppGlobals.application, "model");
    }

    @Test
    public void globalMessageRegisterSendAndClose() throws Exception {
        BridgePage listener = BridgePage.open();
        // Registering gets no immediate answer; the listener's reply stays open for later
        // messages.
        assertNull(listener.send("globalMessageRegister", "{\"name\":\"cart_changed\"}"));
        BridgePage sender = BridgePage.open();
        JSONObject sent = sender.send("globalMessageSend", "{\"name\":\"cart_changed\",\"object\":{\"count\":3}}").resultObject();
        assertEquals(1, sent.getInt("notifyCount"));
        // The sent object reaches the listener as a late reply to its register call, read under
        // its last id.
        assertEquals(3, listener.lastReply(listener.lastId()).resultObject().getInt("count"));
        assertTrue(listener.send("globalMessageClose", "{\"name\":\"cart_changed\"}").resultObject().getBoolean("success"));
        // After close the same name reaches nobody, so notifyCount drops from 1 to 0.
        assertEquals(0, sender.send("globalMessageSend", "{\"name\":\"cart_changed\",\"object\":{}}").resultObject().getInt("notifyCount"));
    }

    @Test
    public void configListsTheActionsThisAppHas() {
        BridgePage page = BridgePage.open();
        // Only names this app implements come back: share is listed, teleport is dropped.
        BridgePage.Reply reply = page.send("config", "{\"jsApiList\":{\"share\":\"optional\",\"teleport\":\"optional\"}}");
        assertEquals("[\"share\"]", reply.result());
        assertEquals(HybridActionError.CODE_FAILED, page.send("config", "{}").errorCode());
    }

    @Test
    public void checkLoginAndGetUserInfoWhenLoggedOut() {
        BridgePage page = BridgePage.open();
        AccountManager.clearUserData(); // whatever session an earlier class left
        assertEquals("false", page.send("checkLogin", "{}").result());
        // A logged-out user reads as uid 0.
        assertEquals("{\"uid\":0}", page.send("getUserInfo", "{}").result());
    }

    @Test
    public void weexModuleNameKeepsTheRequest() throws Exception {
        BridgePage page = BridgePage.open();
        page.send("weexModuleName", "{\"module\":\"cart\"}");
        // The action keeps its raw params in the static ValueHolder.value, which the test parses
        // back.
        assertEquals("cart", new JSONObject(ValueHolder.value).getString("module"));
    }

    @Test
    public void getInstalledListAndTongdunCallsFinishEmpty() {
        BridgePage page = BridgePage.open();
        // getInstalledList answers an empty JSON string; the two device-info calls finish with
        // null.
        assertEquals("\"\"", page.send("getInstalledList", "{}").result());
        assertEquals("null", page.send("bdTDDeviceInfoInit", "{}").result());
        assertEquals("null", page.send("bdTDDeviceInfoGet", "{}").result());
    }

    @Test
    public void logEventNeedsParams() {
        BridgePage page = BridgePage.open();
        assertEquals("null", page.send("logEvent", "{\"type\":\"event_click\",\"params\":{\"e_name\":\"x\"}}").result());
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("logEvent", "{\"type\":\"event_click\"}").errorCode());
    }

    @Test
    public void weexRegisterBusinessIdMarksTheCurrentPage() {
        BridgePage page = BridgePage.open();
        assertEquals("null", page.send("weexRegisterBusinessID", "{\"id\":\"biz-7\"}").result());
        // The id lands under biz_id in the params of the page the tracker holds as current.
        assertEquals("biz-7", com.valsaro.minebex.analyse.PageSessionTracker.getInstance().getCurrentPage().params.get("biz_id"));
    }

    @Test
    public void appHomeStatusAnswersWhenThePageComesBackFromHome() throws Exception {
        BridgePage page = BridgePage.open();
        assertNull(page.send("appHomeStatus", "{}"));
        int id = page.lastId();
        // A system-dialogs broadcast with reason homekey signals the Home key; idle then delivers
        // it on the main looper.
        page.activity.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        BridgePage.idle();
        // Pausing and resuming the activity is the return that fires the late reply with status
        // toforeground.
        page.controller.pause().resume();
        assertEquals("toforeground", page.lastReply(id).resultObject().getString("status"));
    }

    @Test
    public void ajaxFetchesTheUrlForThePageAndNeedsOne() throws Exception {
        BridgePage page = BridgePage.open();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The network client and local backend must be running, and the app pointed at it, before
        // ajax can fetch.
        com.valsaro.minebex.netlibrary.NetClient.init(app);
        backend.LocalBackend.start();
        backend.LocalBackend.pointApp(app);
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("ajax", "{}").errorCode());
        page.send("ajax", new JSONObject().put("url", backend.LocalBackend.url("/hybrid/cache_json_v2_ios.html")));
        // The result is a JSON string literal; wrapping it in brackets lets JSONArray unquote it
        // into the body text.
        String body = new JSONArray("[" + page.awaitReply(page.lastId()).result() + "]").getString(0);
        assertTrue(new JSONObject(body).has("packages"));
    }

    @Test
    public void getLastPageRouterAnswersTheReferrerPage() throws Exception {
        BridgePage page = BridgePage.open();
        com.valsaro.minebex.analyse.PageInfo home = new com.valsaro.minebex.analyse.PageInfo();
        home.router = "bfl/base/main";
        com.valsaro.minebex.analyse.PageInfo web = new com.valsaro.minebex.analyse.PageInfo();
        web.router = "bb/base/webview";
        com.valsaro.minebex.analyse.PageSessionTracker.getInstance().onPageEnter(home);
        com.valsaro.minebex.analyse.PageSessionTracker.getInstance().onPageEnter(web);
        // Entering home then web makes home the referrer, so its router is the answer, unquoted as
        // above.
        assertEquals("bfl/base/main", new JSONArray("[" + page.send("getLastPageRouter", "{}").result() + "]").getString(0));
    }

    /**
     * Counts MarkerE events; greenrobot EventBus delivers them to methods named onEvent.
     */
    public static class MarkerSubscriber {
        int markers;

        public void onEvent(com.valsaro.beifanli.base.event.MarkerE event) {
            markers++;
        }
    }

    @Test
    public void sendNotificationOfTheNewerTaskPostsTheMarker() {
        BridgePage page = BridgePage.open();
        MarkerSubscriber subscriber = new MarkerSubscriber();
        de.greenrobot.event.EventBus.getDefault().register(subscriber);
        try {
            page.send("sendNotification", "{\"name\":\"newer_welfare_task_status_did_change\"}");
            page.send("sendNotification", "{\"name\":\"something_else\"}");
            // Only the newer-welfare-task name posts the marker; something_else must not, so the
            // count is exactly 1.
            assertEquals(1, subscriber.markers);
        } finally {
            // Unregistering in finally keeps the subscriber off the shared default bus even when
            // the assertion fails.
            de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
        }
    }
}
