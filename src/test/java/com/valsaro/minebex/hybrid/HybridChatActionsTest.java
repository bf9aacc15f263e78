/*
 * Checks the persistent chat screen: it loads the URL and carries the bridge, saveChatWindow ends
 * the activity, and showCSPushMessage posts one notification while the static isForeground flag
 * says the chat is in the background.
 */
package com.valsaro.minebex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valsaro.beifanli.compat.webview.PersistWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The customer-service chat page (PersistWebViewActivity) and the actions that keep it. */
@RunWith(RobolectricTestRunner.class)
public class HybridChatActionsTest {

    @Test
    public void persistentScreenOpensTheUrlWithTheBridge() {
        BridgePage page = BridgePage.open(PersistWebViewActivity.class, BridgePage.URL);
        assertEquals(BridgePage.URL, page.webView.getUrl());
        assertEquals("true", page.send("copy", "{\"data\":\"chat\"}").result());
    }

    @Test
    public void saveChatWindowLeavesAPersistentChatPage() {
        BridgePage page = BridgePage.open(PersistWebViewActivity.class, BridgePage.URL);
        page.send("saveChatWindow", "{}");
        // isFinishing turns true once finish() has been called, which is how leaving the page is
        // observed.
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void showCsPushMessageNotifiesWhileTheChatIsInTheBackground() {
        BridgePage page = BridgePage.open();
        // A static field, so its value outlives this test; false stands for the chat being in the
        // background.
        PersistWebViewActivity.isForeground = false;
        // The action answers null at once while posting the notification.
        assertEquals("null", page.send("showCSPushMessage", "{\"title\":\"客服\",\"desc\":\"您有一条新消息\"}").result());
        android.app.NotificationManager nm = (android.app.NotificationManager)
                page.activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Robolectric's shadow counts the posted notifications, so 1 means exactly one was shown.
        assertEquals(1, shadowOf(nm).size());
    }
}
