/*
 * Exercises the detail screen's bottom-bar actions for a logged-in user. Each test opens an item,
 * clicks a view in the bar, then checks the started intent, the shown dialogs or the calls the
 * local backend logged. For the buy test, the package manager is given an activity that handles a
 * custom link scheme, so the link has a target to resolve to. The share dialog is picked out among
 * Robolectric's shown dialogs by its copy button.
 */
package com.valsaro.beifanli.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.beifanli.base.dialog.ConfirmGoTaoBaoDialog;
import com.valsaro.beifanli.base.model.ProductBean;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.adapter.PdtDetailAdapter;
import com.valsaro.beifanli.mine.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.LocalBackend;

/**
 * Product detail's buy link, its share (the product share dialog with the server's share texts, whose
 * copy tells the user in a toast) and the similar products listed under the item; a taobao item
 * whose buyer has not authorized taobao gets the authorization dialog instead of the link.
 */
@RunWith(RobolectricTestRunner.class)
public class PdtDetailBuyShareTest {

    @Before
    public void setUp() {
        AppHost.start();
        // Login happens before any screen is opened, so every backend call below is made with a
        // session.
        AppHost.login("13800000001");
    }

    private static PdtDetailActivity open(String itemId, String platform) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdtDetailActivity.class)
                .putExtra("itemId", itemId).putExtra("platformSource", platform).putExtra("sourcePlatform", platform);
        PdtDetailActivity activity = Robolectric.buildActivity(PdtDetailActivity.class, intent).setup().get();
        View empty = activity.findViewById(R.id.emptyView);
        // open returns only after the loading view is hidden, so each test starts from a screen
        // that already holds the item.
        assertTrue(AppHost.waitFor(() -> empty.getVisibility() == View.GONE));
        return activity;
    }

    private static Dialog shareDialog() {
        // The shadow's list can hold dialogs no longer on screen, hence the isShowing check; the
        // presence of the copy view is what marks the share dialog.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.tv_copy) != null).findFirst().orElse(null);
    }

    @Test
    public void buyOpensTheLinkTheServerMadeForTheUser() {
        // the shop's app is installed: it opens its jd:// links
        ComponentName shopApp = new ComponentName("com.example.jdshop", "com.example.jdshop.Item");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("jd");
        // The activity is registered first, then given a VIEW filter with the DEFAULT category and
        // the scheme; without both, no activity would match an intent for such a link.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(shopApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(shopApp, links);
        PdtDetailActivity activity = open("10004", "jd");

        activity.findViewById(R.id.llBuy).performClick();

        // The link is started only after the server answers the click call, so the started intent
        // is waited for rather than read at once.
        assertTrue(AppHost.waitFor(() -> AppHost.next(activity) != null));
        // The first logged click call carries this item's id, which ties the opened link to item
        // 10004.
        assertEquals("10004", LocalBackend.get().calls("beifanli.tbk.target.click").get(0).get("itemId"));
        assertEquals("jd://item?id=10004", AppHost.next(activity).getDataString());
    }

    @Test
    public void taobaoBuyWithoutAuthorizationAsksForIt() {
        PdtDetailActivity activity = open("10001", "taobao");

        activity.findViewById(R.id.llBuy).performClick();

        assertTrue(AppHost.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ConfirmGoTaoBaoDialog)));
        // A null next intent shows that nothing was launched while the authorization dialog is up.
        assertEquals(null, AppHost.next(activity));
    }

    @Test
    public void shareShowsTheProductShareDialogWithTheServersTexts() {
        PdtDetailActivity activity = open("10004", "jd");

        activity.findViewById(R.id.llShare).performClick();

        assertTrue(AppHost.waitFor(() -> shareDialog() != null));
        Dialog share = shareDialog();
        assertEquals("仅复制商品链接", ((TextView) share.findViewById(R.id.tv_copy)).getText().toString());
        // The share texts are requested for the shown item, so the first share call's itemId is
        // 10004.
        assertEquals("10004", LocalBackend.get().calls("beifanli.share.detail").get(0).get("itemId"));

        share.findViewById(R.id.tv_copy).performClick();
        // ShadowToast records the latest toast's text, so the copy click's message can be read
        // without a real window.
        assertEquals("商品链接已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void similarProductsFollowTheItem() {
        PdtDetailActivity activity = open("10001", "taobao");
        PullToRefreshBase<RecyclerView> detail = activity.findViewById(R.id.rvDetail);
        PdtDetailAdapter adapter = (PdtDetailAdapter) detail.getRefreshableView().getAdapter();

        // Finding item 10002 as a ProductBean in the adapter's data shows that the
        // similar-products answer reached the list.
        assertTrue(AppHost.waitFor(() -> adapter.getData().stream()
                .anyMatch(o -> o instanceof ProductBean && "10002".equals(((ProductBean) o).itemId))));
        // The similar search is keyed by the shown item's id, 10001.
        assertEquals("10001", LocalBackend.get().calls("beifanli.sim.search").get(0).get("itemId"));
    }
}
