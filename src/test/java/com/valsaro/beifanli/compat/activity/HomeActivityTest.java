package com.valsaro.beifanli.compat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.analyse.Analyser;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.home.activity.SubCategoryProductDetailActivity;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.beifanli.compat.model.HomeTabConfigData;
import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.minebex.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.LocalBackend;

/** Home: its bottom tabs (built in, then as the backend configures them) and the route it is opened with. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.start();
        Analyser.getInstance().init(app, new CompatAnalyseFactory());
        // a fresh start has no tab config cached (the cache outlives a test's application)
        HomeTabConfigData.clearData();
        HBRouter.init();
    }

    @After
    public void tearDown() {
        // the stored tab config outlives the test (PrefsUtils caches its preferences)
        PrefsUtils.clearPrefs(app, HomeTabConfigData.HOME_TAB_CONFIG);
        HomeTabConfigData.clearData();
        // a logged-in start shows the server's popup, which DialogCenter keeps and waits on while it shows
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null) {
            popup.dismiss();
        }
    }

    private static String tabTitle(HomeActivity home, int index) {
        ViewGroup bar = home.findViewById(R.id.home_bottom);
        return ((TextView) bar.getChildAt(index).findViewById(R.id.home_tab_text)).getText().toString();
    }

    @Test
    public void homeOpensOnTheFirstOfTheBuiltInTabs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup bar = home.findViewById(R.id.home_bottom);
        assertEquals(4, bar.getChildCount());
        assertEquals("首页", tabTitle(home, 0));
        assertEquals("我的", tabTitle(home, 3));
        assertTrue(bar.getChildAt(0).isSelected());
    }

    @Test
    public void aRouteInTheLaunchDataOpensItsScreen() {
        Intent launch = new Intent(app, HomeActivity.class).setData(Uri.parse("beifanliapp://bfl/home/second_category?title=%E5%A5%B3%E8%A3%85"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        Intent next = AppHost.next(home);
        assertEquals(SubCategoryProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("女装", next.getStringExtra("title"));
    }

    @Test
    public void theMainRouteSelectsTheTabItNames() {
        Intent launch = new Intent(app, HomeActivity.class).putExtra("router_target", "bfl/base/main").putExtra("index", "2");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        ViewGroup bar = home.findViewById(R.id.home_bottom);
        assertTrue(bar.getChildAt(2).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());
    }

    @Test
    public void aTappedVendorPushOpensItsPage() {
        Intent launch = new Intent(app, HomeActivity.class).putExtra("xiaomi_data",
                "{\"type\":1,\"title\":\"上新\",\"source\":\"push\",\"target\":\"bfl/home/second_category?title=%E9%9E%8B\"}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        Intent next = AppHost.next(home);
        assertEquals(SubCategoryProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("鞋", next.getStringExtra("title"));
        assertTrue(launch.getBooleanExtra("from_push", false));
    }

    @Test
    public void theServersTabsReplaceTheBuiltInOnesAndAreKeptForTheNextStart() {
        String nick = LocalBackend.get().user(AppHost.login("13800000001")).get("nick").getAsString();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> nick.equals(tabTitle(home, 3))));
        assertEquals("首页", tabTitle(home, 0));

        HomeTabConfigData.clearData();
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(nick, tabTitle(next, 3));
    }
}
