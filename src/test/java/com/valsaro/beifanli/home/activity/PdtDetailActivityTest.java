/*
 * Opens the product detail screen with a hand-made intent carrying an item id and platform keys,
 * and checks how it handles the local backend's answer. Each test builds the screen afresh and
 * waits for the loading view to be hidden. It then reads views, the started intent or the
 * backend's stored user state. Item 10001 is one the backend knows; 99999 is one it does not.
 */
package com.valsaro.beifanli.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valsaro.beifanli.compat.activity.PicturePreviewActivity;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.mine.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.LocalBackend;

/**
 * Product detail: the item loads from the server and collect flips it in the user's collection;
 * a tapped product image opens the picture preview at that image; an item the server no longer
 * has shows the sold-out page without the buy bar; a page opened without the item's keys closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PdtDetailActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    /**
     * platformSource and sourcePlatform get the same value, so the screen finds the platform under
     * either key it reads.
     */
    private static PdtDetailActivity open(String itemId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdtDetailActivity.class)
                .putExtra("itemId", itemId).putExtra("platformSource", "taobao").putExtra("sourcePlatform", "taobao");
        return Robolectric.buildActivity(PdtDetailActivity.class, intent).setup().get();
    }

    @Test
    public void detailLoadsAndCollectFlipsOnTheServer() {
        String session = AppHost.login("13800000001");
        PdtDetailActivity activity = open("10001");
        View empty = activity.findViewById(R.id.emptyView);
        // The empty view going to GONE marks the server's answer as handled, so the buy bar is
        // checked only after it.
        assertTrue(AppHost.waitFor(() -> empty.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlBottom).getVisibility());
        TextView collect = activity.findViewById(R.id.tvCollect);

        activity.findViewById(R.id.llCollect).performClick();

        assertTrue(AppHost.waitFor(() -> "已收藏".contentEquals(collect.getText())));
        // The collection is read from the backend's record for the session, not just from the
        // label, which proves the click reached the server.
        assertTrue(LocalBackend.get().user(session).getAsJsonArray("collections").toString().contains("10001"));
    }

    @Test
    public void aProductImageOpensThePreviewAtTheTappedImage() {
        PdtDetailActivity activity = open("10001");
        assertTrue(AppHost.waitFor(() -> activity.findViewById(R.id.product_detail_viewpager) != null)); // its header comes with the answer
        ViewPager images = activity.findViewById(R.id.product_detail_viewpager);
        // More than one image is needed to tap the second, and a laid-out width is needed because
        // the loop below finds the page on screen by comparing each child's left edge with the
        // scroll offset.
        assertTrue(AppHost.waitFor(() -> images.getAdapter().getCount() > 1 && images.getWidth() > 0));
        images.setCurrentItem(1, false);
        AppHost.waitFor(() -> true);
        // setCurrentItem(1, false) jumps without smooth scrolling, so with a 480-pixel-wide pager
        // and no page margin, page 1 sits at left 480 and scrollX becomes 480; that child is the
        // one clicked.
        for (int i = 0; i < images.getChildCount(); i++) {
            if (images.getChildAt(i).getLeft() == images.getScrollX()) {
                images.getChildAt(i).performClick();
            }
        }

        Intent preview = AppHost.next(activity);
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        PicturePreviewActivity screen = Robolectric.buildActivity(PicturePreviewActivity.class, preview).setup().get();
        ViewPager pages = screen.findViewById(com.valsaro.beifanli.compat.R.id.picture_preview_pager);
        assertEquals(images.getAdapter().getCount(), pages.getAdapter().getCount());
        // Index 1 on the preview pager proves the tapped position was passed along, not only the
        // list of images.
        assertEquals(1, pages.getCurrentItem());
        assertTrue(pages.getChildCount() > 0);
    }

    @Test
    public void itemGoneShowsTheSoldOutPage() {
        PdtDetailActivity activity = open("99999");
        View empty = activity.findViewById(R.id.emptyView);

        assertTrue(AppHost.waitFor(() -> empty.getVisibility() == View.GONE));
        assertEquals(View.GONE, activity.findViewById(R.id.rlBottom).getVisibility());
    }

    @Test
    public void pageWithoutItemKeysCloses() {
        // No extras are given at all, and the screen is expected to have finished itself by the
        // end of setup.
        assertTrue(Robolectric.buildActivity(PdtDetailActivity.class).setup().get().isFinishing());
    }
}
