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

/** Hybrid actions a page uses on its own container: close, refresh, loading, title, top bar, status bar, marks. */
@RunWith(RobolectricTestRunner.class)
public class HybridPageActionsTest {

    private static HBTopbar topbar(BridgePage page) {
        return page.activity.findViewById(R.id.webview_top_bar);
    }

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
        page.send("closeDialog", "{\"animated\":0}");
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void refreshReloadsThePage() {
        BridgePage page = BridgePage.open();
        int reloads = shadowOf(page.webView).getReloadInvocations();
        assertEquals("null", page.send("refresh", "{}").result());
        assertEquals(reloads + 1, shadowOf(page.webView).getReloadInvocations());
    }

    @Test
    public void showLoadingThenDismissLoading() {
        BridgePage page = BridgePage.open();
        page.send("showLoading", "{\"title\":\"加载中\"}");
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
        com.valsaro.android.hbhybrid.HBWebView ptr = page.activity.findViewById(com.valsaro.beifanli.compat.R.id.activity_webview);
        assertFalse(ptr.isPullToRefreshEnabled());
    }

    @Test
    public void changeTitleSetsTheCenterTitleAndNeedsTitleOrImage() {
        BridgePage page = BridgePage.open();
        assertEquals("null", page.send("changeTitle", "{\"title\":\"会员中心\"}").result());
        TextView title = topbar(page).getTopbarView(Layout.MIDDLE, 1);
        assertEquals("会员中心", title.getText().toString());
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("changeTitle", "{}").errorCode());
    }

    @Test
    public void customNavBarRightBtnShowsATextButtonWhoseClickAnswersThePage() {
        BridgePage page = BridgePage.open();
        assertNull(page.send("customNavBarRightBtn", "{\"title\":\"规则\"}"));
        TextView button = topbar(page).getTopbarView(Layout.RIGHT, 1);
        assertEquals("规则", button.getText().toString());
        button.performClick();
        assertNotNull(page.lastReply(page.lastId()));
        page.send("customNavBarRightBtn", "{\"hidden\":true}");
        assertFalse(shown(topbar(page).getTopbarView(Layout.RIGHT, 1)));
    }

    @Test
    public void customNavBarRightIconHiddenHidesTheRightGroup() {
        BridgePage page = BridgePage.open();
        assertEquals("true", page.send("customNavBarRightIcon", "{\"hidden\":true}").result());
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
        page.send("toggleNavigatorRightButton", "{\"show\":false}");
        assertFalse(shown(topbar(page).getTopbarView(Layout.RIGHT, 1)));
    }

    @Test
    public void updateNavBarHidesAndShowsTheTopBar() {
        BridgePage page = BridgePage.open();
        page.send("updateNavBar", "{\"hidden\":true}");
        assertEquals(View.GONE, topbar(page).getVisibility());
        page.send("updateNavBar", "{\"hidden\":false}");
        assertEquals(View.VISIBLE, topbar(page).getVisibility());
    }

    @Test
    public void markPageMarksTheActivity() {
        BridgePage page = BridgePage.open();
        assertEquals("false", page.send("markPage", "{\"switch\":false}").result());
        assertFalse(page.activity.isCursor());
        assertEquals("true", page.send("markPage", "{}").result());
        assertTrue(page.activity.isCursor());
    }

    @Test
    public void closeToMarkPageUnwindsThePages() {
        BridgePage page = BridgePage.open();
        assertEquals("\"ok\"", page.send("closeToMarkPage", "{}").result());
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void onCloseAnswersWhenThePageIsLeft() {
        BridgePage page = BridgePage.open();
        assertNull(page.send("onClose", "{}"));
        page.activity.onBackPressed();
        assertNotNull(page.lastReply(page.lastId()));
    }

    @Test
    public void showPageAnswersWhenThePageComesBack() {
        BridgePage page = BridgePage.open();
        assertNull(page.send("showPage", "{}"));
        page.controller.pause().resume();
        assertNotNull(page.lastReply(page.lastId()));
    }

    @Test
    public void updateStatusBarColorsTheStatusBar() {
        BridgePage page = BridgePage.open();
        assertEquals("null", page.send("updateStatusBar", "{\"colorStr\":\"#FF112233\"}").result());
        assertEquals(0xFF112233, page.activity.getWindow().getStatusBarColor());
    }

    @Test
    public void transStatusBarNeedsColorAndDark() {
        BridgePage page = BridgePage.open();
        assertEquals("true", page.send("transStatusBar", "{\"color\":\"#FF445566\",\"dark\":\"true\"}").result());
        assertEquals(0xFF445566, page.activity.getWindow().getStatusBarColor());
        assertEquals(HybridActionError.CODE_INVALID_PARAM, page.send("transStatusBar", "{\"color\":\"#FF445566\"}").errorCode());
    }

    @Test
    public void changeStatusBarHiddenHidesTheStatusBar() {
        BridgePage page = BridgePage.open();
        page.send("changeStatusBarHidden", "{\"statusBarHidden\":\"1\"}");
        assertTrue((page.activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertEquals(HybridActionError.CODE_FAILED, page.send("changeStatusBarHidden", "{}").errorCode());
    }

    @Test
    public void changeNavigationBarHiddenAnswersThePage() {
        BridgePage page = BridgePage.open();
        assertNotNull(page.send("changeNavigationBarHidden", "{}"));
    }

    @Test
    public void panbackGestureTurnsSwipeBackOff() {
        BridgePage page = BridgePage.open();
        page.send("panbackGesture", "{\"enable\":1}");
        assertFalse(page.activity.isSwipeBackEnable());
    }

    @Test
    public void getSafeAreaInsetAnswersTheInsets() throws Exception {
        BridgePage page = BridgePage.open();
        org.json.JSONObject insets = page.send("getSafeAreaInset", "{}").resultObject();
        assertTrue(insets.has("isBangsScreen"));
        assertEquals(0, insets.getInt("top"));
        assertTrue(insets.has("cpx"));
    }
}
