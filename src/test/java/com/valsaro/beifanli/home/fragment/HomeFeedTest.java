/*
 * Hosts HomeDataokeContainerFragment in a bare AppCompatActivity through show and checks its feed
 * against the local backend. feedList finds the HomeFeedStreamFragment among the container's
 * children and returns its pull-to-refresh list, and feed returns the RecyclerView inside it. Both
 * return null until that page has a view, which lets waitFor poll them. Some tests skip the server
 * by feeding a hand-made answer to the request's listener; others aim NetClient at a closed port
 * so the server cannot be reached. Static state on the container and on NoInterestPopup is read
 * directly.
 */
package com.valsaro.beifanli.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.beifanli.base.dialogcenter.NoInterestPopup;
import com.valsaro.beifanli.home.activity.SubCategoryProductDetailActivity;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.ads.BdBaseLoopView;
import com.valsaro.beifanli.home.fragment.home.HomeFeedStreamFragment;
import com.valsaro.beifanli.home.model.HomeDataokeModelBean;
import com.valsaro.beifanli.home.request.HomeDataokeDataRequest;
import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import backend.LocalBackend;

/**
 * The home tab: the container loads the home data and its category tabs from the server, and the
 * first tab's feed pages in the category's products after the items the home data brought, each
 * product row showing its discount tag; pulled down, it loads them again in place; its banner opens
 * a tapped ad's target; when the server cannot be reached the tab shows a retry page whose tap
 * loads it again.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    private AppCompatActivity activity;
    private HomeDataokeContainerFragment home;

    @Before
    public void setUp() {
        AppHost.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private void show() {
        home = new HomeDataokeContainerFragment();
        home.setArguments(new Bundle()); // the home tab, at position 0, as the tab bar hands it
        // commitNow runs the transaction at once, so the container's view exists when show
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
    }

    private PullToRefreshBase<?> feedList() {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFeedStreamFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.rvList);
            }
        }
        return null;
    }

    private RecyclerView feed() {
        // The null check keeps the cast from being applied to a page that does not exist yet.
        return feedList() == null ? null : (RecyclerView) feedList().getRefreshableView();
    }

    @Test
    public void firstTabFeedLoadsFromTheServer() {
        show();
        assertTrue(AppHost.waitFor(() -> !LocalBackend.get().calls("rebate.category.product.list").isEmpty()
                && feed() != null && feed().getAdapter().getItemCount() > 1));
        // Exactly one home call shows that the feed's page was loaded without asking for the home
        // data a second time.
        assertEquals(1, LocalBackend.get().calls("rebate.home.get").size());
        Map<String, String> call = LocalBackend.get().calls("rebate.category.product.list").get(0);
        // call.toString() is the failure message, so a bad index reports the whole call.
        assertTrue(call.toString(), Integer.parseInt(call.get("index")) >= 0);
        TextView tag = feed().findViewById(R.id.tvCouponBack); // the seed tags every product "N元券"
        assertTrue(tag.getText().toString(), tag.getText().toString().endsWith("元券"));
        // The tag's text is given as the failure message, so a hidden tag also shows what it held.
        assertEquals(tag.getText().toString(), View.VISIBLE, tag.getVisibility());
    }

    @Test
    public void pullingTheFeedDownLoadsItOnceMoreAndEnds() {
        show();
        // the first page's answer is in: the list holds more than the prefetched items it starts with
        assertTrue(AppHost.waitFor(() -> feed() != null && ((BaseRecyclerViewAdapter<?>) feed().getAdapter()).getData().size()
                > HomeDataokeContainerFragment.homeDataFeedStream.size()));
        List<?> items = ((BaseRecyclerViewAdapter<?>) feed().getAdapter()).getData();
        // shown records the count before the pull; the final assertion compares the same list
        // against it, so a reload that appended a second page would fail.
        int shown = items.size();

        feedList().setRefreshing(false);

        assertTrue(AppHost.waitFor(() -> LocalBackend.get().calls("rebate.category.product.list").size() == 2
                && !feedList().isRefreshing()));
        List<Map<String, String>> calls = LocalBackend.get().calls("rebate.category.product.list");
        // Both calls carry the same index, showing that the pull reloads the first page rather
        // than asking for the next one.
        assertEquals(calls.get(0).get("index"), calls.get(1).get("index"));
        assertEquals(shown, items.size());
    }

    @Test
    public void aFirstPageWithoutAdsIsShown() {
        show();
        // The request is taken from a private field so that its listener can be called directly
        // with a crafted answer.
        HomeDataokeDataRequest request = ReflectionHelpers.getField(home, "homeDataRequest");

        // The answer has a total of 0 and no categories or ads; the screen must still hide its
        // empty view and leave the prefetched feed items empty.
        request.mRequestListener.onSuccess(new Gson().fromJson("{\"success\":true,\"data\":{\"total\":0,"
                + "\"rebate_home_category\":{\"categorys\":[]}}}", HomeDataokeModelBean.class));

        assertEquals(View.GONE, home.getView().findViewById(R.id.empty_view).getVisibility());
        // homeDataFeedStream is static on the container, so it is read from the class rather than
        // the instance.
        assertTrue(HomeDataokeContainerFragment.homeDataFeedStream.isEmpty());
    }

    @Test
    public void aTapOnTheFeedsBannerOpensItsTarget() {
        show();
        // The banner's pager is waited on until it has a child, so the tap below lands on a bound
        // ad.
        assertTrue(AppHost.waitFor(() -> feed() != null && feed().findViewById(R.id.ads_loop_view) != null
                && ((BdBaseLoopView<?>) feed().findViewById(R.id.ads_loop_view)).getViewPager().getChildCount() > 0));
        ViewGroup banner = ((BdBaseLoopView<?>) feed().findViewById(R.id.ads_loop_view)).getViewPager();

        banner.getChildAt(0).performClick();

        Intent opened = AppHost.next(activity);
        assertEquals(SubCategoryProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        // cid 5 is the category target of the first banner ad in the backend's data.
        assertEquals("5", opened.getStringExtra("cid"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures the menu's title as drawn
    public void aCardsCloseButtonOpensTheNotInterestedMenu() {
        show();
        // The wait covers NoInterestPopup's static currentData, which must be non-null before the
        // card's close view, found by its "close" tag, is tapped.
        assertTrue(AppHost.waitFor(() -> NoInterestPopup.currentData != null && feed() != null
                && feed().findViewWithTag("close") != null));
        feed().findViewWithTag("close").performClick();

        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        // Idling the main looper lets the popup's layout pass run, so the title has a measured
        // width.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = menu.getContentView().findViewById(R.id.tvTitle);
        assertEquals("选择原因，为你优化推荐", title.getText().toString());
        // A positive width shows the title was laid out under native graphics, which is why the
        // test asks for that mode.
        assertTrue(title.getWidth() > 0);
    }

    @Test
    public void theBackKeyClosesALongPressedCardsMenuAndFreesTheList() {
        show();
        assertTrue(AppHost.waitFor(() -> NoInterestPopup.currentData != null && feed() != null
                && feed().findViewById(R.id.ivPlayBtn) != null));
        View card = feed().findViewById(R.id.ivPlayBtn);
        // Walks up from the play button to the list's direct child, the card itself, so the long
        // press goes to the view the list holds.
        while (card.getParent() != feed()) {
            card = (View) card.getParent();
        }
        assertTrue(card.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());

        View window = menu.getContentView().getRootView();
        // A key down followed by a key up is sent to the popup window's root view, the way a back
        // press arrives.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertFalse(menu.isShowing());
        // the list's catch-all touch listener, set while the menu is up, is gone again
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(feed(), "mListenerInfo"), "mOnTouchListener"));
    }

    @Test
    public void theRedEnvelopeCountdownEndsWithTheHomeTab() {
        show();
        assertTrue(AppHost.waitFor(() -> home.getView().findViewById(R.id.rlRedEnve).getVisibility() == View.VISIBLE));

        // commitNow removes the container at once, so its teardown has run before the ticker is
        // read.
        activity.getSupportFragmentManager().beginTransaction().remove(home).commitNow();

        assertNull(ReflectionHelpers.getField(home.countDownHelper, "ticker"));
    }

    @Test
    public void aPullDownWithTheServerUnreachableEnds() throws Exception {
        show();
        assertTrue(AppHost.waitFor(() -> !LocalBackend.get().calls("rebate.home.get").isEmpty()
                && home.getView().findViewById(R.id.empty_view).getVisibility() == View.GONE));
        // bsPTNSV is the container's own pull view, not the feed list used in the pull test above.
        PullToRefreshBase<?> pull = home.getView().findViewById(R.id.bsPTNSV);
        try (ServerSocket socket = new ServerSocket(0)) {
            NetClient.reset();
            NetClient.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", socket.getLocalPort())));
        }

        pull.setRefreshing(false);

        assertTrue(AppHost.waitFor(() -> !pull.isRefreshing()));
    }

    @Test
    public void unreachableServerShowsTheRetryPageWhichReloads() throws Exception {
        int closedPort;
        // The socket is closed again at the end of the try, so nothing listens on closedPort.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The reset and the proxy both come before show, so the very first home load already
        // fails.
        NetClient.reset();
        NetClient.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
        show();
        View empty = home.getView().findViewById(R.id.empty_view);
        // The retry page is waited on until it has a click listener, so the tap below is not made
        // too early.
        assertTrue(AppHost.waitFor(empty::hasOnClickListeners));
        assertEquals(View.VISIBLE, empty.getVisibility());

        // pointApp sends the app back to the local backend before the retry tap, so the reload can
        // succeed.
        LocalBackend.pointApp(activity.getApplication());
        empty.performClick();

        assertTrue(AppHost.waitFor(() -> empty.getVisibility() == View.GONE));
        // The failed first load never reached the backend, so the single home call logged is the
        // retry's.
        assertEquals(1, LocalBackend.get().calls("rebate.home.get").size());
    }
}
