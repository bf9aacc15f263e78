/*
 * Opens the material share sheet by running HybridActionMaterialShare on a plain activity, with a
 * JSON parameter whose image list each test chooses. It records what the action reports through
 * its callback, then clicks the sheet's buttons and reads the clipboard to see which text was
 * copied.
 */
package com.valsaro.beifanli.compat.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.minebex.common.analyse.Analyser;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.hybrid.HybridActionMaterialShare;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The material share sheet a page opens through the hybrid materialShare action. */
@RunWith(RobolectricTestRunner.class)
public class MaterialShareDialogTest {
    private Application app;
    private Activity activity;
    /**
     * Index 0 holds the callback's error and index 1 its data; both stay null until the action
     * reports.
     */
    private final Object[] finished = new Object[2];

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The application globals and the analyser are set before the activity is built and before
        // any open call runs the action.
        AppGlobals.application = app;
        AppGlobals.context = app;
        Analyser.getInstance().init(app, new CompatAnalyseFactory());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Dialog open(String imgs) throws Exception {
        // The imgs argument is spliced in unquoted, so it must be a JSON array literal such as []
        // or a list of URL strings.
        JSONObject param = new JSONObject("{\"imgs\":" + imgs + ",\"shareProfitDesc\":\"赚 1.20 元\","
                + "\"copyWexinText\":\"好友文案\",\"copyTimelineText\":\"朋友圈文案\",\"materialId\":\"m1\",\"tab\":\"t\",\"iid\":\"9\"}");
        new HybridActionMaterialShare().doAction(param, null, activity, new HybridActionCallback() {
            @Override
            public void actionDidFinish(HybridActionError err, Object data) {
                finished[0] = err;
                finished[1] = data;
            }
        });
        // The sheet is shown through the main looper, so idling comes before reading the latest
        // dialog.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static String clip(Context c) {
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null when nothing was ever copied; otherwise it returns the first item's text,
        // with String.valueOf turning a null text into the string null.
        return cm.hasPrimaryClip() ? String.valueOf(cm.getPrimaryClip().getItemAt(0).getText()) : null;
    }

    @Test
    public void sharingOneImageToAFriendCopiesTheFriendsTextAndClosesTheSheet() throws Exception {
        Dialog sheet = open("[\"https://img.shop.example/a.jpg\"]");
        assertTrue(sheet.isShowing());
        assertNull(finished[0]);
        // The action reports success before any button is pressed: no error and Boolean.TRUE.
        assertEquals(Boolean.TRUE, finished[1]);
        TextView money = sheet.findViewById(R.id.tv_money);
        assertEquals(View.VISIBLE, money.getVisibility());
        assertEquals("赚 1.20 元", money.getText().toString());
        // With a single image, the middle row is hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.rl_middle).getVisibility());

        sheet.findViewById(R.id.tv_weixin).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("好友文案", clip(app));
        // Copying for a friend also dismisses the sheet.
        assertFalse(sheet.isShowing());
    }

    @Test
    public void withNoImagesTheSheetStaysOpenAndCopiesNothing() throws Exception {
        Dialog sheet = open("[]");
        sheet.findViewById(R.id.tv_weixin).performClick();
        sheet.findViewById(R.id.tv_timeline).performClick();
        ShadowLooper.idleMainLooper();

        // Without images, neither button copies anything or closes the sheet; only cancel
        // dismisses it.
        assertNull(clip(app));
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.tv_cancel).performClick();
        assertFalse(sheet.isShowing());
    }
}
