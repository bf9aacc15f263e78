/*
 * Opens Weex pages under Robolectric the ways the app does. The dialog is opened through the
 * router or directly with an Intent, and the tab fragment is added to a bare FragmentActivity.
 * Bundle URLs point at the local backend, and tests poll with AppHost.waitFor for a render, a
 * finish or a retry state. One test saves a config that turns Weex off and restores the backend's
 * config in finally, so later tests are unaffected.
 */
package com.valsaro.minebex.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.analyse.Analyser;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXVContainer;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.core.MineBexActionManager;
import com.valsaro.minebex.views.EmptyView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.LocalBackend;

/**
 * Weex pages as the app opens them: the bb/weex/dialog route's dialog and the tab container's Weex
 * fragment fetch their bundle from the backend replacement and render it through the Weex stand-in;
 * a bundle that cannot be had closes the dialog and leaves the fragment on its retry view; a slider on
 * a page lays out the pages it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexPagesTest {
    private Application app;
    private String base;

    @Before
    public void setUp() {
        app = AppHost.start();
        base = LocalBackend.start();
        // as the app's start does (ProcessTasks): analytics, the Weex engine and the app's components
        Analyser.getInstance().init(app, new CompatAnalyseFactory());
        MineBexActionManager.invoke("beibeiaction://minebex/app_create");
        HBRouter.init();
    }

    /**
     * Clears earlier started activities, so getNextStartedActivity yields the router's intent. The
     * route must accept the url and target WXDialogActivity, and the dialog is then built from
     * that exact intent.
     */
    private WXDialogActivity openDialog(String url) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("content_height", "375");
        extras.putString("gravity", "bottom");
        shadowOf(app).clearNextStartedActivities();
        assertTrue(HBRouter.open(app, "minebex://bb/weex/dialog", extras));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WXDialogActivity.class, intent).setup().get();
    }

    @Test
    public void dialogRouteRendersTheBundleInItsContentBox() {
        final WXDialogActivity dialog = openDialog(base + "/weex/coupon/dialog.js");
        final View content = dialog.findViewById(R.id.content_view);

        // The content box becomes visible only after rendering, so the checks below wait for it.
        assertTrue(AppHost.waitFor(() -> content.getVisibility() == View.VISIBLE));
        ViewGroup container = dialog.findViewById(R.id.fl_container);
        assertEquals(1, container.getChildCount());
        assertNotNull(dialog.getWXInstance().getRootComponent());
        assertEquals(base + "/weex/coupon/dialog.js", dialog.getWXInstance().getBundleUrl());
        // half the design width high, at the bottom of the screen
        int width = dialog.getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        // content_height 375 is half of the 750-unit design width, so the height is width / 2. On
        // a 1080 px screen that is 540.
        assertEquals(width / 2, params.height);
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void dialogWhoseBundleIsNotServedCloses() {
        final WXDialogActivity dialog = openDialog(base + "/weex/coupon/dialog.txt");
        assertTrue(AppHost.waitFor(dialog::isFinishing));
        // The content box never became visible for the failed bundle.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.content_view).getVisibility());
    }

    @Test
    public void dialogStartedWithoutAUrlCloses() {
        ActivityController<WXDialogActivity> screen = Robolectric.buildActivity(WXDialogActivity.class,
                new Intent(app, WXDialogActivity.class).putExtra("gravity", "bottom")).setup();
        // With no url the dialog finishes during setup itself, so no wait is needed.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void configThatTurnsWeexOffSendsTheDialogToItsFallbackPage() {
        JsonObject config = JsonParser.parseString(LocalBackend.configJson()).getAsJsonObject();
        // Sets the global Weex-off flag on the backend's config and saves it, so the dialog reads
        // it when it is created.
        config.addProperty("weex_fallback_enabled_global", 1);
        HBConfigManager.saveConfig(config.toString());
        try {
            Bundle extras = new Bundle();
            extras.putString("url", base + "/weex/coupon/dialog.js");
            extras.putString("fallback_url", base + "/h5/help/index.html");
            shadowOf(app).clearNextStartedActivities();
            WXDialogActivity dialog = Robolectric.buildActivity(WXDialogActivity.class,
                    new Intent(app, WXDialogActivity.class).putExtras(extras)).setup().get();

            // The flag is acted on during creation, so the dialog is already finishing after
            // setup.
            assertTrue(dialog.isFinishing());
            assertEquals(View.INVISIBLE, dialog.findViewById(R.id.content_view).getVisibility());
            // the fallback opens in the web view route when that route is in the build
            Intent web = shadowOf(app).getNextStartedActivity();
            if (web != null) {
                assertEquals(base + "/h5/help/index.html", web.getStringExtra("url"));
            }

            // without a fallback the dialog stays on its failed state, whose click retries
            extras.remove("fallback_url");
            ActivityController<WXDialogActivity> noFallback = Robolectric.buildActivity(WXDialogActivity.class,
                    new Intent(app, WXDialogActivity.class).putExtras(extras)).setup();
            EmptyView loading = noFallback.get().findViewById(R.id.lv_lodingview);
            assertFalse(noFallback.get().isFinishing());
            assertEquals(View.VISIBLE, loading.getVisibility());
            // isShown also needs every ancestor visible, which is stricter than the view's own
            // visibility.
            assertTrue(loading.isShown());
            assertTrue(loading.hasOnClickListeners());
            noFallback.pause().stop().destroy();
        } finally {
            // Restores the backend's config even if an assertion failed above.
            HBConfigManager.saveConfig(LocalBackend.configJson());
        }
    }

    @Test
    public void dialogAnswersACancelledFileChooserWithNull() {
        ActivityController<WXDialogActivity> screen = Robolectric.buildActivity(WXDialogActivity.class,
                new Intent(app, WXDialogActivity.class).putExtra("url", base + "/weex/coupon/dialog.js")).setup();
        WXDialogActivity dialog = screen.get();
        List<Uri> answers = new ArrayList<>();
        dialog.openFileChooser(answers::add);
        ShadowActivity.IntentForResult pick = shadowOf(dialog).getNextStartedActivityForResult();
        shadowOf(dialog).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // Exactly one answer, which is null, for the cancelled pick.
        assertEquals(Collections.singletonList(null), answers);
        screen.pause().stop().destroy();
    }

    private WXDevFragment showTab(String url) {
        // the arguments WeexAndWebTabActivity gives a Weex tab
        Bundle args = new Bundle();
        args.putString("url", url);
        // Present on every tab; the failing-tab test still expects the retry view with it set.
        args.putString("fallback_url", "http://www.fallback.example/");
        args.putBoolean("show_loading", true);
        args.putBoolean("hide_status_bar", false);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = Fragment.instantiate(app, WXDevFragment.class.getName(), args);
        // commitNow attaches the fragment synchronously, so its view exists when the method
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "tab_0").commitNow();
        return (WXDevFragment) fragment;
    }

    @Test
    public void weexTabRendersItsBundle() {
        final WXDevFragment tab = showTab(base + "/weex/tab/index.js");
        final EmptyView loading = tab.getView().findViewById(R.id.lv_lodingview);

        // The loading view goes GONE once the tab's render has finished.
        assertTrue(AppHost.waitFor(() -> loading.getVisibility() == View.GONE));
        ViewGroup container = tab.getView().findViewById(R.id.fl_container);
        assertEquals(1, container.getChildCount());
        assertNotNull(tab.getInstance().getRootComponent());
    }

    @Test
    public void sliderOnAWeexPageLaysOutItsPages() {
        final WXDevFragment tab = showTab(base + "/weex/tab/index.js");
        // Waits for the page's root before adding components under it.
        assertTrue(AppHost.waitFor(() -> tab.getInstance().getRootComponent() != null));
        // what the page's script makes: a slider (the app's, as app_create registers it), on screen, then
        // its two pages (as when they come with the page's data)
        WXSDKInstance page = tab.getInstance();
        WXVContainer slider = (WXVContainer) page.createComponent("slider", null,
                Collections.singletonMap("infinite", "false"), Collections.singletonMap("height", "300"));
        // Lets the slider attach and lay out before its pages are added.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        page.createComponent("text", slider, Collections.singletonMap("value", "one"), null);
        page.createComponent("text", slider, Collections.singletonMap("value", "two"), null);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // The ViewPager is the slider host's first child, and each page is one of its children.
        ViewPager pager = (ViewPager) ((ViewGroup) slider.getHostView()).getChildAt(0);
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(pager.getWidth(), pager.getChildAt(i).getWidth());
        }
        // A non-zero width shows the page widths matched a real layout and not 0 against 0.
        assertTrue(pager.getWidth() > 0);
    }

    @Test
    public void weexTabWhoseBundleFailsOffersARetry() {
        final WXDevFragment tab = showTab(base + "/weex/tab/missing.txt");
        final EmptyView loading = tab.getView().findViewById(R.id.lv_lodingview);

        assertTrue(AppHost.waitFor(() -> loading.getVisibility() == View.VISIBLE && loading.hasOnClickListeners()));
        // No root component exists, so nothing rendered and the retry view stands alone.
        assertNull(tab.getInstance().getRootComponent());
    }
}
