/*
 * Opens ShareActivity for an item id against the test host, which is started and logged in before
 * each test. Each test waits for the backend load to settle, then reads the screen's texts. One
 * item loads, and the test toggles the app link and copies the comment; the other, 404404, fails
 * and leaves the retry state showing.
 */
package com.valsaro.beifanli.compat.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.mine.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The product share screen: texts from the backend, the comment assembled from the checked links. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.start();
        AppHost.login("13800000001");
    }

    private ShareActivity open(String itemId) {
        // The platform source and two image urls go in as extras, beside the item id each test
        // chooses.
        Intent intent = new Intent(app, ShareActivity.class).putExtra("itemId", itemId).putExtra("platformSource", "jd")
                .putStringArrayListExtra("itemImages", new ArrayList<>(Arrays.asList("https://img.shop.example/1.jpg",
                        "https://img.shop.example/2.jpg")));
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private static String text(ShareActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theShareTextsComeFromTheBackendAndTheCommentFollowsTheCheckedLinks() {
        ShareActivity share = open("10001");
        // The empty view goes away once the share data has loaded.
        assertTrue(AppHost.waitFor(() -> share.findViewById(R.id.emptyView).getVisibility() == View.GONE));
        assertEquals("分享后好友购买，你可获得返利", text(share, R.id.tv_top_tip));
        assertTrue(text(share, R.id.et_material).startsWith("夏季碎花雪纺连衣裙 券后仅"));
        // One of the two images is selected.
        assertEquals("(已选择1张图片）", text(share, R.id.tv_pic_selected));
        assertEquals("商品链接", text(share, R.id.tv_pdt_url));
        String comment = text(share, R.id.tv_comment);
        // Before any toggle, the comment ends with a line break and the item title, with no
        // earnings text.
        assertTrue(comment, comment.endsWith("\n夏季碎花雪纺连衣裙"));
        assertFalse(comment.contains("预估赚"));

        // Checking the app link adds the earnings text and the download link to the comment.
        share.findViewById(R.id.ll_app_url).performClick();
        comment = text(share, R.id.tv_comment);
        assertTrue(comment, comment.contains("预估赚") && comment.contains("download.html?code=BFL1001"));

        share.findViewById(R.id.tv_comment_copy).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the comment, exactly as shown, on the clipboard.
        assertEquals(comment, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anItemTakenDownShowsTheFailedStateToRetry() {
        ShareActivity share = open("404404");
        View retry = share.findViewById(R.id.emptyView).findViewById(com.valsaro.minebex.base.R.id.btn_empty);
        // The retry button inside the empty view turns visible once the request fails.
        assertTrue(AppHost.waitFor(() -> retry.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, share.findViewById(R.id.emptyView).getVisibility());
        // No tip text is set when the load fails.
        assertEquals("", text(share, R.id.tv_top_tip));
    }
}
