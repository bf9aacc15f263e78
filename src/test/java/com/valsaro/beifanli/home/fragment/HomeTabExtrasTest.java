/*
 * Drives the home container fragment inside a Robolectric activity against the local backend and
 * checks its extra parts through their views and the backend's recorded requests. Each test gets a
 * fresh activity from setUp and calls show(), which adds the fragment and waits for its first
 * data. After that the test acts on views and polls with AppHost.waitFor, because answers arrive
 * off the main thread. feed(position) finds one pager page's list among the child fragments, and
 * feedCalls() reads the product-list requests.
 */
package com.valsaro.beifanli.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.beifanli.home.activity.NewerWelfareVideoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.fragment.home.HomeFeedStreamFragment;
import com.valsaro.beifanli.mine.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import backend.LocalBackend;

/**
 * The home tab's parts beside the first feed: the feed's next page on scrolling, the other category
 * tabs, the roll notice with its confirm, the float ad and the red-envelope (award) ad.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabExtrasTest {

    /**
     * Built anew for every test and destroyed in tearDown, so no activity carries over between
     * tests.
     */
    private ActivityController<AppCompatActivity> controller;
    /**
     * Set only by show(); feed() reads it, so feed() may be called only after show().
     */
    private HomeDataokeContainerFragment home;

    @Before
    public void setUp() {
        // Must run first: it resets the backend and saves an empty session, so every test starts
        // logged out against a clean server.
        AppHost.start();
        HBRouter.init();
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Takes the activity, and the fragment added to it, through the end of its lifecycle after
        // every test.
        controller.pause().stop().destroy();
    }

    private View show() {
        home = new HomeDataokeContainerFragment();
        home.setArguments(new Bundle());
        // commitNow attaches the fragment at once, so getView() is non-null on the next line.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // A hidden empty view is taken as the sign that the first home data has arrived; waitFor
        // gives up after about 2000 rounds and the assertion then fails.
        assertTrue(AppHost.waitFor(() -> home.getView().findViewById(R.id.empty_view).getVisibility() == View.GONE));
        return home.getView();
    }

    private RecyclerView feed(int position) {
        // Page fragments exist only once the pager has created them, so a page not yet built
        // yields null and callers poll until it appears; the "position" argument tells the pages
        // apart.
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFeedStreamFragment && f.getView() != null
                    && f.getArguments().getInt("position") == position) {
                PullToRefreshBase<?> list = f.getView().findViewById(R.id.rvList);
                // The pull-to-refresh wrapper holds the real RecyclerView, whose adapter carries
                // the items.
                return (RecyclerView) list.getRefreshableView();
            }
        }
        return null;
    }

    private static List<Map<String, String>> feedCalls() {
        // Each element is one recorded request, with its parameters as strings.
        return LocalBackend.get().calls("rebate.category.product.list");
    }

    @Test
    public void scrollingTheFeedToItsEndLoadsTheNextPage() {
        show();
        assertTrue(AppHost.waitFor(() -> feed(0) != null && feed(0).getAdapter().getItemCount() > 12));
        // The "index" parameter of the first request marks its page; the request for the next page
        // must carry a larger one.
        int first = Integer.parseInt(feedCalls().get(0).get("index"));
        int shown = feed(0).getAdapter().getItemCount();

        // A very large distance reaches the end of the list in one step.
        feed(0).scrollBy(0, 100000);

        // Both must hold: a second request went out, and the adapter grew beyond the count taken
        // before scrolling.
        assertTrue(AppHost.waitFor(() -> feedCalls().size() > 1 && feed(0).getAdapter().getItemCount() > shown));
        assertTrue(Integer.parseInt(feedCalls().get(1).get("index")) > first);
    }

    @Test
    public void selectingAnotherCategoryTabLoadsThatCategorysFeed() {
        ViewPager pager = show().findViewById(R.id.vp_home_frame);
        // Showing the home makes exactly one home request.
        assertEquals(LocalBackend.get().calls("rebate.home.get").size(), 1);
        assertEquals(6, pager.getAdapter().getCount());

        // Position 2 is the third tab.
        pager.setCurrentItem(2);

        assertTrue(AppHost.waitFor(() -> feed(2) != null && feed(2).getAdapter().getItemCount() > 1));
        // The third page's request is expected to carry category "3".
        assertTrue(feedCalls().stream().anyMatch(c -> "3".equals(c.get("category"))));
    }

    @Test
    public void rollNoticeShowsAndItsButtonConfirmsIt() {
        // Logs in before showing, so the notice request carries this user's session.
        String session = AppHost.login("13800000001");
        View view = show();
        View notice = view.findViewById(R.id.rlRollNotify);
        TextView know = view.findViewById(R.id.tvKnow);
        // The button label appearing means the notice has loaded.
        assertTrue(AppHost.waitFor(() -> "知道了".contentEquals(know.getText())));
        assertEquals(View.VISIBLE, notice.getVisibility());

        know.performClick();

        assertTrue(AppHost.waitFor(() -> notice.getVisibility() == View.GONE));
        // One confirm leaves three notices recorded as confirmed for this user.
        assertEquals(3, LocalBackend.get().user(session).getAsJsonArray("noticesConfirmed").size());
    }

    @Test
    public void noUnconfirmedNoticeKeepsTheBarHidden() {
        String session = AppHost.login("13800000001");
        // Marks n1, n2 and n3 as confirmed on the server before the screen asks, so it has nothing
        // left to show.
        JsonArray confirmed = LocalBackend.get().user(session).getAsJsonArray("noticesConfirmed");
        confirmed.add("n1");
        confirmed.add("n2");
        confirmed.add("n3");
        View notice = show().findViewById(R.id.rlRollNotify);
        assertTrue(AppHost.waitFor(() -> notice.getVisibility() == View.GONE));
        // The notice is still requested exactly once; the bar stays hidden because of the answer.
        assertEquals(1, LocalBackend.get().calls("rebate.home.roll.notice.get").size());
    }

    @Test
    public void floatAdShowsAndOpensItsTarget() {
        View ad = show().findViewById(R.id.iv_float_ad);
        // Checked without waiting, since show() has already waited for the home data.
        assertEquals(View.VISIBLE, ad.getVisibility());

        ad.performClick();

        // next() only peeks at the last started intent, so it is not consumed.
        assertEquals(NewerWelfareVideoActivity.class.getName(), AppHost.next(controller.get()).getComponent().getClassName());
    }

    @Test
    public void awardAdShowsTheRedEnvelope() {
        View view = show();
        assertEquals(View.VISIBLE, view.findViewById(R.id.rlRedEnve).getVisibility());
        // The amount text must read "5" exactly.
        assertEquals("5", ((TextView) view.findViewById(R.id.tvRedEnveAmount)).getText().toString());
    }
}
