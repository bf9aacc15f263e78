/*
 * Covers the actions a page applies to its own container: finishing, reloading, the loading box,
 * pull-to-refresh, the page mark, lifecycle callbacks, swipe back and safe-area insets. Each test
 * opens a fresh BridgePage, sends one action, and then reads the activity, its views or the
 * WebView shadow. Actions that answer on a later event return null from send, and the test checks
 * them through lastReply after it has driven that event.
 */
package com.valsaro.minebex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.minebex.android.hbview.topbar.HBTopbar;
import com.minebex.android.hbview.topbar.Layout;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hybrid actions a page uses on its own container: close, refresh, loading, marks, gestures. */
@RunWith(RobolectricTestRunner.class)
public class HybridPageActionsTest {

    /**
     * A null view counts as hidden, so a box that is absent and a box that is gone fail the same
     * check.
     */
    private static boolean shown(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    @Test
    public void closeFinishesThePage() {
        BridgePage page = BridgePage.open();
        page.send("close", "{}");
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void closeDialogFinishesThePage() {
        BridgePage page = BridgePage.open();
        // animated 0 still finishes the activity, as close does.
        page.send("closeDialog", "{\"animated\":0}");
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void refreshReloadsThePage() {
        BridgePage page = BridgePage.open();
        // The count before the action is the baseline, so reloads that happened while the page
        // opened do not affect the plus-one check.
        int reloads = shadowOf(page.webView).getReloadInvocations();
        assertEquals("null", page.send("refresh", "{}").result());
        assertEquals(reloads + 1, shadowOf(page.webView).getReloadInvocations());
    }

    @Test
    public void showLoadingThenDismissLoading() {
        BridgePage page = BridgePage.open();
        page.send("showLoading", "{\"title\":\"加载中\"}");
        // The loading box and its label come from the compat module's resource ids.
        View box = page.activity.findViewById(com.valsaro.beifanli.compat.R.id.web_loading);
        TextView text = page.activity.findViewById(com.valsaro.beifanli.compat.R.id.web_text_loading);
        assertTrue(shown(box));
        assertEquals("加载中", text.getText().toString());
        page.send("dismissLoading", "{}");
        assertFalse(shown(box));
    }

    @Test
    public void disablePullToRefreshTurnsTheGestureOff() {
        BridgePage page = BridgePage.open();
        assertEquals("null", page.send("disablePullToRefresh", "{}").result());
        // The pull-to-refresh flag is read from the HBWebView found under the activity_webview id.
        com.valsaro.android.hbhybrid.HBWebView ptr = page.activity.findViewById(com.valsaro.beifanli.compat.R.id.activity_webview);
        assertFalse(ptr.isPullToRefreshEnabled());
    }

    @Test
    public void markPageMarksTheActivity() {
        BridgePage page = BridgePage.open();
        // switch false answers false and leaves the activity unmarked; the call below, with no
        // switch, marks it and answers true.
        assertEquals("false", page.send("markPage", "{\"switch\":false}").result());
        assertFalse(page.activity.isCursor());
        assertEquals("true", page.send("markPage", "{}").result());
        assertTrue(page.activity.isCursor());
    }

    @Test
    public void closeToMarkPageUnwindsThePages() {
        BridgePage page = BridgePage.open();
        // The answer is the JSON string ok, which is why the expected text carries its own quotes.
        assertEquals("\"ok\"", page.send("closeToMarkPage", "{}").result());
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void onCloseAnswersWhenThePageIsLeft() {
        BridgePage page = BridgePage.open();
        assertNull(page.send("onClose", "{}"));
        // A back press counts as leaving the page and releases the pending onClose reply.
        page.activity.onBackPressed();
        assertNotNull(page.lastReply(page.lastId()));
    }

    @Test
    public void showPageAnswersWhenThePageComesBack() {
        BridgePage page = BridgePage.open();
        assertNull(page.send("showPage", "{}"));
        // Resuming after a pause releases the reply that showPage was holding.
        page.controller.pause().resume();
        assertNotNull(page.lastReply(page.lastId()));
    }

    @Test
    public void panbackGestureTurnsSwipeBackOff() {
        BridgePage page = BridgePage.open();
        // enable 1 is expected to turn swipe back off, which the test checks on the activity.
        page.send("panbackGesture", "{\"enable\":1}");
        assertFalse(page.activity.isSwipeBackEnable());
    }

    @Test
    public void getSafeAreaInsetAnswersTheInsets() throws Exception {
        BridgePage page = BridgePage.open();
        // resultObject parses the answer as JSON. The test expects top to be 0 and only checks
        // that the isBangsScreen and cpx keys are present.
        org.json.JSONObject insets = page.send("getSafeAreaInset", "{}").resultObject();
        assertTrue(insets.has("isBangsScreen"));
        assertEquals(0, insets.getInt("top"));
        assertTrue(insets.has("cpx"));
    }
}
