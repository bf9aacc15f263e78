/*
 * Drives WeexAndWebTabActivity through the router. open() starts a route link from the
 * application, checks that the started intent names the activity, and builds that activity from
 * the intent, keeping each controller so tearDown can close it. shown() finds the page currently
 * on screen as the first fragment that is not hidden. Tests that need the tab config wait on
 * AppHost.waitFor, because the bar and pages appear only once the config has been answered.
 */
package com.valsaro.minebex.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.analyse.Analyser;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.minebex.fragment.BaseWebFragment;
import com.valsaro.minebex.weex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The bb/base/tab_container route: the tab bar comes from the gateway method the link names (answered
 * by the backend replacement), its icons are fetched, the index tab shows first and a tap switches the
 * page; a link without a method or a refused config closes the screen with a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexAndWebTabActivityTest {
    private Application app;
    /**
     * Every controller built by open(), closed in tearDown through pause, stop and destroy so that
     * no screen outlives its test.
     */
    private final List<ActivityController<WeexAndWebTabActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = AppHost.start();
        // The analyser takes the started app as its context, so it is set up after AppHost.start.
        Analyser.getInstance().init(app, new CompatAnalyseFactory());
        HBRouter.init();
    }

    @After
    public void tearDown() {
        screens.forEach(screen -> screen.pause().stop().destroy());
    }

    private WeexAndWebTabActivity open(String link) {
        // Clears earlier start requests so that getNextStartedActivity returns the one this link
        // causes.
        shadowOf(app).clearNextStartedActivities();
        // Passes only if the router accepts the link.
        assertTrue(HBRouter.open(app, link));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WeexAndWebTabActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the lifecycle through resume, so the activity has already read its intent
        // when it is returned.
        ActivityController<WeexAndWebTabActivity> screen = Robolectric.buildActivity(WeexAndWebTabActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Returns null before any page is added; after a tab switch the old page stays in the manager,
     * hidden, so the first visible fragment is the current one.
     */
    private static Fragment shown(WeexAndWebTabActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabContainerShowsTheConfiguredTabsAndSwitchesOnTap() {
        // cid=3 selects the category and index=1 selects the tab shown first, counted from 0, so
        // the second tab.
        final WeexAndWebTabActivity activity = open("minebex://bb/base/tab_container?method=beifanli.tab.config.get&cid=3&index=1");
        final ViewGroup bar = activity.findViewById(R.id.ll_bottom_all);

        // Waits until both tab items are in the bar and a page is visible.
        assertTrue(AppHost.waitFor(() -> bar.getChildCount() == 2 && shown(activity) != null));
        assertEquals("连衣裙", ((TextView) bar.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("T恤", ((TextView) bar.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        assertTrue(bar.getChildAt(1).isSelected());
        Fragment second = shown(activity);
        assertTrue(second instanceof BaseWebFragment);
        // The second tab's page URL ends with its sub-category id, 302; the first tab's URL ends
        // with 301.
        assertTrue(second.getArguments().getString("url").endsWith("cid=302"));

        // Tapping the first item selects it, deselects the second and shows a page for cid=301.
        bar.getChildAt(0).performClick();

        assertTrue(bar.getChildAt(0).isSelected());
        assertFalse(bar.getChildAt(1).isSelected());
        assertTrue(shown(activity).getArguments().getString("url").endsWith("cid=301"));
        // The previous page is hidden, not removed, so the manager holds one fragment per visited
        // tab, two here.
        assertTrue(second.isHidden());
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertEquals(2, pages.size());
    }

    @Test
    public void aSubCategorysWebTabListsItsProducts() throws Exception {
        final WeexAndWebTabActivity activity = open("minebex://bb/base/tab_container?method=beifanli.tab.config.get&cid=3&index=1");
        assertTrue(AppHost.waitFor(() -> shown(activity) != null));
        // The URL the visible web page last loaded; it is fetched again with OkHttp to read the
        // page that tab displays.
        String url = shadowOf(((BaseWebFragment) shown(activity)).getWebView()).getLastLoadedUrl();

        String page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();

        // The page must carry the sub-category heading and two of its products; the message
        // argument prints the page if the check fails.
        assertTrue(page, page.contains("<h1>T恤</h1>") && page.contains("纯棉宽松短袖T恤女") && page.contains("冰丝速干运动T恤"));
        assertFalse(page, page.contains("连衣裙")); // the other sub-category's products
    }

    @Test
    public void linkWithoutMethodCloses() {
        // With no method parameter, the activity finishes during setup and shows the config-error
        // toast, with no waiting needed.
        WeexAndWebTabActivity activity = open("minebex://bb/base/tab_container?cid=3");
        assertTrue(activity.isFinishing());
        assertEquals("页面配置异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedConfigClosesWithTheServersMessage() {
        // cid=99 is a category the config call refuses; the screen closes with the server's
        // message as the toast and adds no items to the bar.
        final WeexAndWebTabActivity activity = open("minebex://bb/base/tab_container?method=beifanli.tab.config.get&cid=99");
        assertTrue(AppHost.waitFor(activity::isFinishing));
        assertEquals("分类不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ll_bottom_all)).getChildCount());
    }
}
