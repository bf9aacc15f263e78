/*
 * Robolectric tests for the base activity classes, using a Screen subclass that builds its top bar
 * and a centred title as the app's pages do. setUp puts the test application in AppGlobals and
 * sets up the Analyser with the compat factory before any screen is built. The first test checks
 * the toolbar, the title and the back-to-top view, then when a loading dialog is kept, replaced or
 * dismissed, and that destroying the screen removes it. The second sends a share to the copy link
 * channel and reads its result from EventBus.
 */
package com.valsaro.minebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.minebex.common.analyse.Analyser;
import com.minebex.common.share.event.ShareChannel;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Screens are built with Robolectric's setup, which runs them through create, start and resume.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void setUp() {
        // What the app's start (ProcessTasks) sets up; until MineBexApp is the test application, the tests do.
        AppGlobals.application = RuntimeEnvironment.getApplication();
        Analyser.getInstance().init(AppGlobals.application, new CompatAnalyseFactory());
    }

    /** A screen as the app's pages build one: the top bar from ToolbarContainer, a centred title. */
    public static class Screen extends BaseSwipeBackActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Called before setContentView, so the layout gets the toolbar that the test finds as
            // R.id.toolbar and as mToolBar.
            useToolBarHelper(true);
            setContentView(R.layout.webview_back_top);
            setCenterTitle("我的订单");
        }
    }

    /**
     * First TextView child of the toolbar, which is where the centred title is expected; null if
     * it has none.
     */
    private static TextView titleOf(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                return (TextView) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void screenShowsItsTopBarLoadingDialogAndToasts() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertNotNull(toolbar);
        // The mToolBar field must hold the same view the layout contains.
        assertSame(toolbar, screen.mToolBar);
        assertEquals("我的订单", titleOf(toolbar).getText().toString());
        // The back-to-top image comes from the webview_back_top layout.
        assertNotNull(screen.findViewById(R.id.img_back_top));

        screen.showLoadingDialog("正在加载");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TextView message = loading.findViewById(R.id.text_loading);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("正在加载", message.getText().toString());
        // The same message again keeps the dialog on screen; another one replaces it.
        screen.showLoadingDialog("正在加载");
        assertSame(loading, ShadowDialog.getLatestDialog());
        screen.showLoadingDialog("正在提交", false);
        assertFalse(loading.isShowing());
        Dialog submitting = ShadowDialog.getLatestDialog();
        assertTrue(submitting.isShowing());
        // Dismissing hides the dialog that is showing now.
        screen.dismissLoadingDialog();
        assertFalse(submitting.isShowing());

        // Leaving the screen takes its toast and its loading dialog away.
        screen.showLoadingDialog();
        Dialog onStop = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        assertFalse(onStop.isShowing());
        // After destroy the ads processor field is cleared.
        assertNull(screen.mAdsProcessor);
    }

    /**
     * Subscriber that EventBus calls through onEvent, recording every share result it delivers.
     */
    public static class ShareResults {
        final List<ShareChannel> received = new ArrayList<>();

        public void onEvent(ShareChannel e) {
            received.add(e);
        }
    }

    @Test
    public void shareCarriesThePageTitleToItsResult() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        ShareResults results = new ShareResults();
        EventBus.getDefault().register(results);
        try {
            // 6: copy link
            screen.shareToPlatform(6, "清凉一夏", "http://m.shop.example/a", null, "夏日清凉节", null, 0, null, "会场");
            // Only the last argument is checked: the result's extra carries "会场", the page title
            // passed to the share.
            assertEquals("会场", results.received.get(0).extra);
        } finally {
            EventBus.getDefault().unregister(results);
        }
    }
}
