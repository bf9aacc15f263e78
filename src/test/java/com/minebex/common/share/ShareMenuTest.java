/*
 * Tests the share menu dialog and the copy platform under Robolectric. The first test shows the
 * menu for a platform string, checks the grid's entries, taps one and reads back the id reported
 * to the listener. It also checks that a single-platform string gets an id back from
 * shareOrShowDialog. The second test shares a model through CopyPlatform and reads the clipboard.
 * ShareConfig is set up again before each test.
 */
package com.minebex.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.minebex.common.share.platform.Platform;
import com.minebex.common.share.platform.CopyPlatform;
import com.minebex.common.share.util.ShareConfig;
import com.minebex.common.share.view.ShareDialogAdapter;
import com.minebex.common.share.view.ShareMenuDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The share menu lists the platforms asked for and reports the one tapped; a platform then builds
 * its message (here: copy link).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareMenuTest {

    /**
     * Runs before each test, so every test sees a ShareConfig that has a WeChat app id.
     */
    @Before
    public void setUp() {
        // as the app's start does
        ShareConfig.init(ShareConfig.builder().setWxAppId("wx0000000000000000"));
    }

    @Test
    public void theMenuListsThePlatformsAndReportsTheTappedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Holds the ids passed to onShareDialogClick, so the tap can be checked as the list string
        // "[6]".
        final List<Integer> clicked = new ArrayList<>();
        // The platform string has three underscore-separated names, and the grid below is expected
        // to hold three entries.
        new ShareMenuDialog().showShareDialog(activity, "weixin_timeline_copy", new ShareDialogAdapter.OnShareDialogListener() {
            @Override
            public void onShareDialogClick(int platformId) {
                clicked.add(platformId);
            }

            @Override
            public void onShareDialogDismiss() {
            }
        });
        // Idling the main looper runs any posted work of showShareDialog before the latest dialog
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        GridView grid = dialog.findViewById(R.id.gv_dialog_share);
        assertEquals(3, grid.getAdapter().getCount());
        // getView builds a new item view for position 0; its label must equal the
        // share_menu_weixin string resource.
        TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_dialog_share);
        assertEquals(activity.getString(R.string.share_menu_weixin), first.getText().toString());

        // Clicking the view built for position 2 must report id 6 to the listener and leave the
        // dialog no longer showing.
        grid.getAdapter().getView(2, null, grid).performClick();
        assertEquals("[6]", clicked.toString());
        // tapping a platform closes the menu
        assertFalse(dialog.isShowing());

        // a single platform is shared to directly, with no menu
        assertEquals(4, new ShareMenuDialog().shareOrShowDialog(activity, "weibo", null));
    }

    @Test
    public void copyPutsTheTitleAndLinkOnTheClipboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareModel model = new ShareModel();
        model.title = "夏日清凉节";
        model.url = "http://m.shop.example/a";
        // The expected clip text is the title, one space, then the url.
        Platform copy = new CopyPlatform();
        copy.share(activity, model);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("夏日清凉节 http://m.shop.example/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
