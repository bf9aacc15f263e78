package com.valsaro.beifanli.compat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.analyse.Analyser;
import com.valsaro.beifanli.base.dialogcenter.NewPersonGuideDialog;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.home.activity.SubCategoryProductDetailActivity;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.beifanli.compat.model.HomeTabConfigData;
import com.valsaro.beifanli.compat.process.ProcessTasks;
import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.beifanli.mine.fragment.MineFragment;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import backend.LocalBackend;

/**
 * Home: its bottom tabs (built in, then as the backend configures them; the mine tab is the personal
 * center), the newcomer guide on a first start, the signed-in user's profile it refreshes and the
 * route it is opened with.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;
    private final List<ActivityController<HomeActivity>> screens = new ArrayList<>();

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
        // a screen left alive stays on the event bus and rebuilds its tabs on a later test's tab config
        for (ActivityController<HomeActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private HomeActivity open(Intent launch) {
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        screens.add(screen);
        return screen.get();
    }

    private static String tabTitle(HomeActivity home, int index) {
        ViewGroup bar = home.findViewById(R.id.home_bottom);
        return ((TextView) bar.getChildAt(index).findViewById(R.id.home_tab_text)).getText().toString();
    }

    @Test
    public void homeOpensOnTheFirstOfTheBuiltInTabs() {
        HomeActivity home = open(null);
        ViewGroup bar = home.findViewById(R.id.home_bottom);
        assertEquals(4, bar.getChildCount());
        assertEquals("首页", tabTitle(home, 0));
        assertEquals("我的", tabTitle(home, 3));
        assertTrue(bar.getChildAt(0).isSelected());
    }

    @Test
    public void aRouteInTheLaunchDataOpensItsScreen() {
        Intent launch = new Intent(app, HomeActivity.class).setData(Uri.parse("beifanliapp://bfl/home/second_category?title=%E5%A5%B3%E8%A3%85"));
        HomeActivity home = open(launch);
        Intent next = AppHost.next(home);
        assertEquals(SubCategoryProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("女装", next.getStringExtra("title"));
    }

    @Test
    public void theMainRouteSelectsTheTabItNames() {
        Intent launch = new Intent(app, HomeActivity.class).putExtra("router_target", "bfl/base/main").putExtra("index", "2");
        HomeActivity home = open(launch);
        ViewGroup bar = home.findViewById(R.id.home_bottom);
        assertTrue(bar.getChildAt(2).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());
    }

    @Test
    public void aTappedVendorPushOpensItsPage() {
        Intent launch = new Intent(app, HomeActivity.class).putExtra("xiaomi_data",
                "{\"type\":1,\"title\":\"上新\",\"source\":\"push\",\"target\":\"bfl/home/second_category?title=%E9%9E%8B\"}");
        HomeActivity home = open(launch);
        Intent next = AppHost.next(home);
        assertEquals(SubCategoryProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("鞋", next.getStringExtra("title"));
        assertTrue(launch.getBooleanExtra("from_push", false));
    }

    @Test
    public void theServersTabsReplaceTheBuiltInOnesAndAreKeptForTheNextStart() {
        String nick = LocalBackend.get().user(AppHost.login("13800000001")).get("nick").getAsString();
        HomeActivity home = open(null);
        assertTrue(AppHost.waitFor(() -> nick.equals(tabTitle(home, 3))));
        assertEquals("首页", tabTitle(home, 0));

        HomeTabConfigData.clearData();
        HomeActivity next = open(null);
        assertEquals(nick, tabTitle(next, 3));
    }

    @Test
    public void theFirstStartWithTheServersTabsShowsOneGuideWhichCloses() {
        String nick = LocalBackend.get().user(AppHost.login("13800000001")).get("nick").getAsString();
        HomeActivity home = open(null);
        assertTrue(AppHost.waitFor(() -> nick.equals(tabTitle(home, 3))));
        // the built-in home tab asked for the guide before the server's tabs replaced it
        assertTrue(AppHost.waitFor(() -> LocalBackend.get().calls("rebate.user.popup.get").stream()
                .filter(call -> "newPersonGuide".equals(call.get("type"))).count() == 2 && !guides().isEmpty()));
        long settled = System.currentTimeMillis() + 500;
        AppHost.waitFor(() -> System.currentTimeMillis() > settled);

        List<Dialog> guides = guides();
        assertEquals(1, guides.size());
        guides.get(0).findViewById(R.id.ivClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guides.get(0).isShowing());
    }

    private static List<Dialog> guides() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NewPersonGuideDialog && d.isShowing())
                .collect(Collectors.toList());
    }

    @Test
    public void aSignedInStartRefreshesTheStoredProfile() {
        AccountManager.clearUserData();
        String nick = LocalBackend.get().user(AppHost.login("13800000001")).get("nick").getAsString();

        open(null);

        assertTrue(AppHost.waitFor(() -> nick.equals(AccountManager.getUserInfo().mNick)));
    }

    @Test
    public void theMineTabIsThePersonalCenter() {
        // the launch count and the prompt's marks live in preferences the app keeps across tests
        forgetRatingPrompt();
        String nick = LocalBackend.get().user(AppHost.login("13800000001")).get("nick").getAsString();
        // an earlier start stored the server's tabs, so the bar is not rebuilt under the personal center
        ActivityController<HomeActivity> earlier = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(AppHost.waitFor(() -> nick.equals(tabTitle(earlier.get(), 3))));
        earlier.pause().stop().destroy();
        HomeTabConfigData.clearData();
        for (int i = 0; i < 4; i++) {
            // a later start: a new process's application, with its own context, runs the main process's tasks
            Application next = new Application();
            ReflectionHelpers.callInstanceMethod(Application.class, next, "attach", ReflectionHelpers.ClassParameter.from(Context.class,
                    app.createConfigurationContext(app.getResources().getConfiguration())));
            ProcessTasks.mainProcessTasks(next);
        }
        Intent launch = new Intent(app, HomeActivity.class).putExtra("router_target", "bfl/base/main").putExtra("index", "3");
        HomeActivity home = open(launch);

        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MineFragment));
        // the personal center asks for its rating prompt's settings and, the app started four times, shows it
        assertTrue(AppHost.waitFor(() -> !LocalBackend.get().calls("beifanli.user.center").isEmpty()));
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && d.findViewById(R.id.btn_go_feedback) != null)));
        // a new version, 31 days after the prompt was shown: it shows once more
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        PreferenceUtils.putLong(app, "last_show_evaluation_dialog_time", System.currentTimeMillis() - 31 * 86400000L);
        PreferenceUtils.removeKey(app, "bd_user_need_evaluation" + DeviceInfo.getVersionName2(app));
        open(launch);
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && d.findViewById(R.id.btn_go_feedback) != null)));
        forgetRatingPrompt();
    }

    private void forgetRatingPrompt() {
        PreferenceUtils.removeKey(app, "lunch_time");
        PreferenceUtils.removeKey(app, "last_show_evaluation_dialog_time");
        PreferenceUtils.removeKey(app, "bd_user_need_evaluation" + DeviceInfo.getVersionName2(app));
    }
}
