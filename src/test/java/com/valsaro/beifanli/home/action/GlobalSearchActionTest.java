package com.valsaro.beifanli.home.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.beifanli.base.dialogcenter.BeiSearchDialog;
import com.valsaro.beifanli.base.dialogcenter.ProductSearchDialog;
import com.valsaro.beifanli.compat.activity.HomeActivity;
import com.valsaro.beifanli.compat.model.HomeTabConfigData;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.mine.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.LocalBackend;

/**
 * Coming back to the app (a screen's onRestart) reads the clipboard through the command-dialog
 * action: a product's title gives the product dialog, other words the keyword search dialog, and
 * text already looked up is not sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchActionTest {

    private Application app;
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() {
        app = AppHost.start();
        HomeTabConfigData.clearData();
        HBRouter.init();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
    }

    private void copyAndComeBack(String text) {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        home.pause().stop().restart().start().resume();
    }

    /** The home tab may show its own dialogs (newcomer guide) meanwhile: the search dialog is looked up among all shown. */
    private static Dialog shown(Class<?> type) {
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).findFirst().orElse(null);
    }

    private static int lookups() {
        return LocalBackend.get().calls("beifanli.home.parseClipboard").size();
    }

    @Test
    public void copiedProductTitleShowsTheProductDialog() {
        copyAndComeBack("【夏季碎花雪纺连衣裙】领券再返");

        assertTrue(AppHost.waitFor(() -> shown(ProductSearchDialog.class) != null));
        assertTrue(shown(ProductSearchDialog.class).isShowing());
        assertEquals("【夏季碎花雪纺连衣裙】领券再返", LocalBackend.get().calls("beifanli.home.parseClipboard").get(0).get("keyWords"));
    }

    @Test
    public void otherWordsShowTheKeywordSearchDialog() {
        copyAndComeBack("户外帐篷 露营");

        assertTrue(AppHost.waitFor(() -> shown(BeiSearchDialog.class) != null));
        Dialog dialog = shown(BeiSearchDialog.class);
        assertEquals("户外帐篷 露营", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void textAlreadyLookedUpIsNotSentAgain() {
        copyAndComeBack("户外帐篷 露营");
        assertTrue(AppHost.waitFor(() -> lookups() == 1));

        home.pause().stop().restart().start().resume(); // the clipboard still holds what was looked up
        copyAndComeBack("机械键盘");

        assertTrue(AppHost.waitFor(() -> lookups() == 2));
        assertEquals("机械键盘", LocalBackend.get().calls("beifanli.home.parseClipboard").get(1).get("keyWords"));
        // its answer comes in before the test ends (later, it would show its dialog in the next test)
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof BeiSearchDialog
                && "机械键盘".equals(((TextView) d.findViewById(R.id.tv_content)).getText().toString()))));
    }
}
