/*
 * Reaches the sub-category screen the way the app does: a route string is handed to the Router
 * from a plain activity, and the intent it starts is rebuilt as the screen. The route's query
 * carries the category id and a percent-encoded title. The tests then read the list, the backend's
 * logged calls and the latest toast.
 */
package com.valsaro.beifanli.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.beifanli.base.utils.Router;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.mine.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.LocalBackend;

/**
 * The sub-category screen, opened by its route: it lists the sub-category's products from the
 * server, and a product card opens the product's detail screen, which loads it; a category the
 * server does not know leaves the failure page with the server's reason.
 */
@RunWith(RobolectricTestRunner.class)
public class SubCategoryProductDetailActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
        HBRouter.init();
    }

    private static SubCategoryProductDetailActivity openRoute(String route) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Router.open must return true for the route to count as matched; the intent it started is
        // then taken from the source activity.
        assertTrue(Router.open(from, route));
        Intent next = AppHost.next(from);
        return Robolectric.buildActivity(SubCategoryProductDetailActivity.class, next).setup().get();
    }

    @Test
    public void routeOpensTheSubCategorysProductListWhoseCardOpensTheDetail() {
        SubCategoryProductDetailActivity screen = openRoute("bfl/home/second_category?cid=401&title=%E9%9B%B6%E9%A3%9F");
        PullToRefreshBase<RecyclerView> list = screen.findViewById(R.id.rvList);

        assertTrue(AppHost.waitFor(() -> screen.findViewById(R.id.emptyView).getVisibility() == View.GONE));
        // At least four cards are expected for category 401 in the local backend's data.
        assertTrue(list.getRefreshableView().getAdapter().getItemCount() >= 4);
        // The cid from the route's query reaches the server unchanged, as the string "401".
        assertEquals("401", LocalBackend.get().calls("beifanli.home.secondaryCategoryDetailGet").get(0).get("cid"));

        RecyclerView cards = list.getRefreshableView();
        // The list is measured and laid out at 480 by 800 by hand so that it binds view holders;
        // without a layout, findViewHolderForAdapterPosition returns null for position 0.
        cards.measure(480, 800);
        cards.layout(0, 0, 480, 800);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = AppHost.next(screen);
        assertEquals(PdtDetailActivity.class.getName(), next.getComponent().getClassName());
        PdtDetailActivity detail = Robolectric.buildActivity(PdtDetailActivity.class, next).setup().get();
        assertTrue(AppHost.waitFor(() -> detail.findViewById(R.id.emptyView).getVisibility() == View.GONE));
        assertFalse(detail.isFinishing());
        // The item id the card put into the intent is the one the detail screen asked the server
        // for, which ties the card to the detail.
        assertEquals(next.getStringExtra("itemId"), LocalBackend.get().calls("beifanli.item.detail.get").get(0).get("itemId"));
    }

    @Test
    public void unknownCategoryShowsTheFailureWithTheServersReason() {
        SubCategoryProductDetailActivity screen = openRoute("bfl/home/second_category?cid=999&title=x");

        // The toast comes with the failed answer, so it is waited for before its text is compared.
        assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("请求失败，分类不存在", ShadowToast.getTextOfLatestToast());
        // The empty view staying visible is the failure page the screen falls back to.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyView).getVisibility());
    }
}
