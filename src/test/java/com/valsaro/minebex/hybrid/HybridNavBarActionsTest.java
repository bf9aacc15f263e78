/*
 * Drives each top-bar and status-bar action through BridgePage. A test opens a page, sends the
 * action name with a JSON parameter string, then checks the reply and the views or window state
 * the action changed. topbar finds the HBTopbar by its resource id in the page's activity. shown
 * treats a missing view as not visible, so an empty slot and a hidden slot fail the same check.
 * The reply's result is the JSON text of the answer, and send returns null when the action answers
 * later, for example after a click.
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

/** Hybrid actions on the page's top bar and status bar. */
@RunWith(RobolectricTestRunner.class)
public class HybridNavBarActionsTest {

    /**
     * Looks the bar up in the activity on every call, so a check made after an action sees the bar
     * as it is then.
     */
    private static HBTopbar topbar(BridgePage page) {
        return page.activity.findViewById(R.id.webview_top_bar);
    }

    /**
     * A null view counts as not shown, so asserting not shown passes whether the slot view is
     * absent or its visibility is INVISIBLE or GONE.
     */
    private static boolean shown(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    @Test
    public void changeTitleSetsTheCenterTitleAndNeedsTitleOrImage() {
        BridgePage page = BridgePage.open();
        // A successful action with nothing to return replies with the JSON text null, which is
        // different from send returning a Java null.
        assertEquals("null", page.send("changeTitle", "{\"title\":\"会员中心\"}").result());
        // Slot 1 of the middle group is where the title is expected to appear.
        TextView title = topbar(page).getTopbarView(Layout.MIDDLE, 1);
        assertEquals("会员中心", title.getText().toString());
        // An empty object carries neither a title nor an image, so the action refuses it as an
        // invalid parameter rather than clearing the title.
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("changeTitle", "{}").errorCode());
    }

    @Test
    public void customNavBarRightBtnShowsATextButtonWhoseClickAnswersThePage() {
        BridgePage page = BridgePage.open();
        // No reply yet: the request stays open until the button it adds is clicked.
        assertNull(page.send("customNavBarRightBtn", "{\"title\":\"规则\"}"));
        TextView button = topbar(page).getTopbarView(Layout.RIGHT, 1);
        assertEquals("规则", button.getText().toString());
        button.performClick();
        // The click answers the request sent above, which is looked up by its id.
        assertNotNull(page.lastReply(page.lastId()));
        // The same action with hidden true hides the button it added, in the same right-hand slot
        // 1.
        page.send("customNavBarRightBtn", "{\"hidden\":true}");
        assertFalse(shown(topbar(page).getTopbarView(Layout.RIGHT, 1)));
    }

    @Test
    public void customNavBarRightIconHiddenHidesTheRightGroup() {
        BridgePage page = BridgePage.open();
        // Hiding the icon group answers true at once, unlike the text-button action, which waits
        // for a click.
        assertEquals("true", page.send("customNavBarRightIcon", "{\"hidden\":true}").result());
        // This checks slot 2 of the right group, while the text button occupies slot 1.
        assertFalse(shown(topbar(page).getTopbarView(Layout.RIGHT, 2)));
    }

    @Test
    public void customNavBarLeftBtnShowsATextButtonWhoseClickAnswersThePage() {
        BridgePage page = BridgePage.open();
        assertNull(page.send("customNavBarLeftBtn", "{\"title\":\"返回首页\"}"));
        TextView button = topbar(page).getTopbarView(Layout.LEFT, 1);
        assertEquals("返回首页", button.getText().toString());
        button.performClick();
        assertNotNull(page.lastReply(page.lastId()));
    }

    @Test
    public void toggleNavigatorRightButtonHidesTheRightGroup() {
        BridgePage page = BridgePage.open();
        page.send("customNavBarRightBtn", "{\"title\":\"规则\"}");
        // show is sent as a JSON boolean here; the next test sends the same value as a string.
        page.send("toggleNavigatorRightButton", "{\"show\":false}");
        assertFalse(shown(topbar(page).getTopbarView(Layout.RIGHT, 1)));
    }

    @Test
    public void toggleNavigatorRightButtonTakesShowAsAString() {
        BridgePage page = BridgePage.open();
        page.send("customNavBarRightBtn", "{\"title\":\"规则\"}");
        // The string false must hide the button just as the boolean does.
        page.send("toggleNavigatorRightButton", "{\"show\":\"false\"}");
        assertFalse(shown(topbar(page).getTopbarView(Layout.RIGHT, 1)));
    }

    @Test
    public void updateNavBarHidesAndShowsTheTopBar() {
        BridgePage page = BridgePage.open();
        page.send("updateNavBar", "{\"hidden\":true}");
        // The bar must be GONE, not INVISIBLE, so it no longer takes up layout space.
        assertEquals(View.GONE, topbar(page).getVisibility());
        page.send("updateNavBar", "{\"hidden\":false}");
        assertEquals(View.VISIBLE, topbar(page).getVisibility());
    }

    @Test
    public void fullscreenVideoHidesTheTopBarUntilItLeaves() {
        BridgePage page = BridgePage.open();
        // The Robolectric shadow exposes the WebChromeClient the page installed on its WebView, so
        // the test can call its full-screen callbacks directly.
        android.webkit.WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        // The custom-view callback is a no-op because the test leaves full screen through
        // onHideCustomView instead.
        chrome.onShowCustomView(new View(page.activity), () -> { });
        assertEquals(View.GONE, topbar(page).getVisibility());
        chrome.onHideCustomView();
        assertEquals(View.VISIBLE, topbar(page).getVisibility());
        // Takes the activity through pause, stop and destroy once the checks are done.
        page.controller.pause().stop().destroy();
    }

    @Test
    public void updateStatusBarColorsTheStatusBar() {
        BridgePage page = BridgePage.open();
        assertEquals("null", page.send("updateStatusBar", "{\"colorStr\":\"#FF112233\"}").result());
        // The colorStr value #FF112233 is read as ARGB, so the window reports the int 0xFF112233.
        assertEquals(0xFF112233, page.activity.getWindow().getStatusBarColor());
    }

    @Test
    public void transStatusBarNeedsColorAndDark() {
        BridgePage page = BridgePage.open();
        // dark is sent as the string true, and the action answers true once it has applied the
        // color.
        assertEquals("true", page.send("transStatusBar", "{\"color\":\"#FF445566\",\"dark\":\"true\"}").result());
        assertEquals(0xFF445566, page.activity.getWindow().getStatusBarColor());
        // The same color without dark is refused as an invalid parameter.
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("transStatusBar", "{\"color\":\"#FF445566\"}").errorCode());
    }

    @Test
    public void changeStatusBarHiddenHidesTheStatusBar() {
        BridgePage page = BridgePage.open();
        // The flag is sent as the string 1, not as a boolean.
        page.send("changeStatusBarHidden", "{\"statusBarHidden\":\"1\"}");
        // Only the FULLSCREEN bit of the decor view's system UI flags is tested.
        assertTrue((page.activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // A missing statusBarHidden key gives CODE_FAILED, not CODE_INVALID_PARAM.
        assertEquals(HybridActionError.CODE_FAILED, page.send("changeStatusBarHidden", "{}").errorCode());
    }

    @Test
    public void changeNavigationBarHiddenFailsOnTheWebContainer() {
        // The web container draws its own top bar and has no toolbar for this action to hide.
        BridgePage page = BridgePage.open();
        // The action fails at once, whatever parameters it is given.
        assertEquals(HybridActionError.CODE_FAILED, page.send("changeNavigationBarHidden", "{}").errorCode());
        // After the failure the page's own top bar must still be visible.
        assertTrue(shown(topbar(page)));
    }
}
