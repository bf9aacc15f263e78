/*
 * Drives the web container's JS bridge through BridgePage: each test opens a page, sends an action
 * name with JSON params as a page script would, and checks the reply and its side effect. The copy
 * action is the probe throughout, because what it writes to the system clipboard can be read back
 * directly. The cases cover a successful call, an action error reaching the page as code and
 * message, a host refused by the whitelist, a nested host accepted, an unknown name, and a second
 * activity class carrying the same bridge.
 */
package com.valsaro.minebex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.beifanli.compat.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JS bridge of the web container: dispatch by name, answers to the page, the host whitelist. */
@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {

    /**
     * Reads the clipboard of the Robolectric application, where the copy action writes.
     */
    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void pageMessageRunsTheNamedActionAndItsResultReachesThePage() {
        BridgePage page = BridgePage.open();
        assertEquals(BridgePage.URL, page.webView.getUrl());
        // The data has spaces around it; the clipboard check below expects them trimmed away.
        BridgePage.Reply reply = page.send("copy", "{\"data\":\"  coupon-code \"}");
        assertEquals("true", reply.result());
        assertEquals("coupon-code", clipboard().getText().toString());
    }

    @Test
    public void actionErrorReachesThePageAsCodeAndMessage() {
        BridgePage page = BridgePage.open();
        // Empty params lack data, so the reply must be an invalid-param error whose message names
        // the missing field.
        BridgePage.Reply reply = page.send("copy", "{}");
        assertTrue(reply.isError());
        assertEquals(HybridActionError.CODE_INVALID_PARAM, reply.errorCode());
        assertTrue(reply.error().optString("message").contains("data"));
    }

    @Test
    public void hostOutsideTheWhitelistIsRefused() {
        BridgePage page = BridgePage.open(WebViewActivity.class, "https://elsewhere.example/page.html");
        // Seeding the clipboard first shows that the refused call left it untouched.
        clipboard().setText("before");
        BridgePage.Reply reply = page.send("copy", "{\"data\":\"after\"}");
        assertEquals(HybridActionError.CODE_ACCESS_DENIED, reply.errorCode());
        assertEquals("before", clipboard().getText().toString());
    }

    @Test
    public void subdomainOfAWhitelistedHostIsAllowed() {
        // Two extra labels in front of the host still count as a match.
        BridgePage page = BridgePage.open(WebViewActivity.class, "https://a.b.mall.example/page.html");
        assertEquals("true", page.send("copy", "{\"data\":\"x\"}").result());
    }

    @Test
    public void unknownActionGetsNoAnswer() {
        BridgePage page = BridgePage.open();
        // A null reply means the bridge never answered the page, not that it answered with null.
        assertNull(page.send("noSuchAction", "{}"));
    }

    @Test
    public void lifeWebScreenOpensTheUrlWithTheBridge() {
        BridgePage page = BridgePage.open(com.valsaro.beifanli.compat.webview.LifeWebActivity.class, BridgePage.URL);
        assertEquals(BridgePage.URL, page.webView.getUrl());
        assertEquals("true", page.send("copy", "{\"data\":\"life\"}").result());
        assertEquals("life", clipboard().getText().toString());
    }
}
