/*
 * Runs the full HomeActivity with a config that sets use_dataoke_homepage. It waits until the
 * server's bottom-tab config is stored and a HomeContainerFragment with a view exists, then drives
 * that container's ViewPager of category tabs. find searches nested child fragment managers depth
 * first, because the pages sit in child managers; tabs and list wrap it to reach the pager and a
 * page's list. tearDown saves the backend's default config again, so the flag does not stay saved
 * for later tests.
 */
package com.valsaro.beifanli.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.beifanli.compat.activity.HomeActivity;
import com.valsaro.beifanli.compat.model.HomeTabConfigData;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.fragment.home.HomeFragment;
import com.valsaro.beifanli.home.fragment.home.HomeGuessULikeFragment;
import com.valsaro.beifanli.home.fragment.home.HomePageFragment;
import com.valsaro.beifanli.home.model.HomeModelBean;
import com.valsaro.beifanli.home.request.HomeDataRequest;
import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;

import backend.LocalBackend;

/**
 * The older home (the config's use_dataoke_homepage set): HomeActivity's home tab shows it, its
 * category tabs come from the server, the guess-you-like tab lists products and a category tab
 * lists its sub-categories above its products.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeContainerTabsTest {

    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private HomeContainerFragment home;

    @Before
    public void setUp() {
        Application app = AppHost.start();
        // a fresh start has no tab config stored (the store outlives a test's application)
        PrefsUtils.clearPrefs(app, HomeTabConfigData.HOME_TAB_CONFIG);
        HomeTabConfigData.clearData();
        // The config starts from the local backend's JSON and only the one flag is added, so every
        // other key stays as the server sends it.
        JsonObject config = JsonParser.parseString(LocalBackend.configJson()).getAsJsonObject();
        config.addProperty("use_dataoke_homepage", 1);
        // The config is saved before buildActivity, so the flag is already in place when
        // HomeActivity is created.
        HBConfigManager.saveConfig(config.toString());
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        // the server's bottom tabs differ from the built-in ones: once stored, home rebuilds its tabs with a new container
        assertTrue(AppHost.waitFor(() -> !PrefsUtils.getSecureString(app, HomeTabConfigData.HOME_TAB_CONFIG,
                HomeTabConfigData.HOME_TAB_CONFIG_KEY).isEmpty()
                && find(activity.getSupportFragmentManager(), HomeContainerFragment.class) != null));
        // setUp's wait has already proved the container exists with a view, so this find does not
        // return null.
        home = (HomeContainerFragment) find(activity.getSupportFragmentManager(), HomeContainerFragment.class);
    }

    @After
    public void tearDown() {
        HBConfigManager.saveConfig(LocalBackend.configJson());
        // A test that destroys the activity itself sets controller to null, so it is not destroyed
        // a second time here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            // A match counts only once it has a view; a matching fragment whose view is not yet
            // created is skipped, and the search goes on.
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
            // getChildFragmentManager throws for a fragment not attached to a host, so such
            // fragments are not searched.
            Fragment inner = f.getHost() == null ? null : find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        // null means no matching fragment with a view exists anywhere under fm, which lets callers
        // poll with find.
        return null;
    }

    private ViewPager tabs() {
        ViewPager pager = home.getView().findViewById(R.id.vp_home_frame);
        // The pager is returned only once it has an adapter, since callers read its count and
        // titles at once.
        assertTrue(AppHost.waitFor(() -> pager.getAdapter() != null));
        return pager;
    }

    private RecyclerView list(Class<?> page) {
        Fragment f = find(home.getChildFragmentManager(), page);
        // Returns null until the page exists, so it can be polled; rvList is a pull-to-refresh
        // wrapper, and its inner RecyclerView is what gets returned.
        return f == null ? null : (RecyclerView) ((PullToRefreshBase<?>) f.getView().findViewById(R.id.rvList)).getRefreshableView();
    }

    @Test
    public void homeTabShowsTheServersCategoriesAndLoadsTheFirst() {
        assertEquals(6, tabs().getAdapter().getCount());
        assertEquals("精选", tabs().getAdapter().getPageTitle(0).toString());
        assertTrue(AppHost.waitFor(() -> !LocalBackend.get().calls("beifanli.home.get").isEmpty()));
        assertTrue(AppHost.waitFor(() -> home.getView().findViewById(R.id.emptyView).getVisibility() == View.GONE));
    }

    @Test
    public void aPullDownWithTheServerUnreachableEnds() throws Exception {
        assertTrue(AppHost.waitFor(() -> find(home.getChildFragmentManager(), HomeFragment.class) != null
                && find(home.getChildFragmentManager(), HomeFragment.class).getView().findViewById(R.id.empty_view).getVisibility() == View.GONE));
        PullToRefreshBase<?> pull = find(home.getChildFragmentManager(), HomeFragment.class).getView().findViewById(R.id.pullToRefreshRecycler);
        // A server socket on port 0 takes a free port, and closing it at the end of the try leaves
        // a port nothing listens on; after the reset, the proxy aims every request at that refused
        // port.
        try (ServerSocket socket = new ServerSocket(0)) {
            NetClient.reset();
            NetClient.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", socket.getLocalPort())));
        }

        // setRefreshing(false) asks for a refresh without the scroll animation, as a pull would;
        // the test passes when the failing request still ends the refreshing state.
        pull.setRefreshing(false);

        assertTrue(AppHost.waitFor(() -> !pull.isRefreshing()));
    }

    @Test
    public void theRedEnvelopeCountdownEndsWithTheHome() {
        assertTrue(AppHost.waitFor(() -> find(home.getChildFragmentManager(), HomeFragment.class) != null
                && find(home.getChildFragmentManager(), HomeFragment.class).getView().findViewById(R.id.empty_view).getVisibility() == View.GONE));
        HomeFragment page = (HomeFragment) find(home.getChildFragmentManager(), HomeFragment.class);
        // a pull asks for the home data again; it is answered here with a red envelope ending in an hour
        ((PullToRefreshBase<?>) page.getView().findViewById(R.id.pullToRefreshRecycler)).setRefreshing(false);
        // The request is read from a private field so that its listener can be fed a hand-made
        // answer, without a server round trip.
        HomeDataRequest request = ReflectionHelpers.getField(page, "homeDataRequest");
        // end is in epoch seconds: currentTimeMillis / 1000 + 3600, so at 1,700,000,000,000 ms now
        // the envelope ends at 1,700,003,600, an hour ahead, which keeps the countdown running.
        request.mRequestListener.onSuccess(new Gson().fromJson("{\"success\":true,\"data\":{\"adInfo\":{\"awardAd\":[{\"end\":"
                + (System.currentTimeMillis() / 1000 + 3600) + ",\"amount\":5,\"desc\":\"红包\"}]}}}", HomeModelBean.class));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.rlRedEnve).getVisibility());

        // The activity is destroyed here, and controller is set to null so that tearDown skips it.
        controller.pause().stop().destroy();
        controller = null;

        // ticker is read by reflection; null after the destroy shows the countdown stopped
        // together with the home screen.
        assertNull(ReflectionHelpers.getField(page.countDownHelper, "ticker"));
    }

    @Test
    public void guessYouLikeTabListsItsProducts() {
        tabs().setCurrentItem(1);
        assertTrue(AppHost.waitFor(() -> list(HomeGuessULikeFragment.class) != null
                && list(HomeGuessULikeFragment.class).getAdapter().getItemCount() > 2));
        // The guess-like call is made with the tab's English name as nameEn.
        assertEquals("cainixihuan", LocalBackend.get().calls("beifanli.home.guessLike").get(0).get("nameEn"));
    }

    @Test
    public void categoryTabListsItsSubCategoriesAndProducts() {
        tabs().setCurrentItem(2);
        assertTrue(AppHost.waitFor(() -> list(HomePageFragment.class) != null
                && list(HomePageFragment.class).getAdapter().getItemCount() > 2));
        // rvCategory is found from the page's list views, where the sub-category row sits.
        RecyclerView subs = list(HomePageFragment.class).findViewById(R.id.rvCategory);
        assertEquals(2, subs.getAdapter().getItemCount()); // the two sub-categories of 女装
        // cid 3 is the category behind the tab at index 2 in the backend's data.
        assertEquals("3", LocalBackend.get().calls("beifanli.home.categoryDetailGet").get(0).get("cid"));
    }
}
