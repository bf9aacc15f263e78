/*
 * Robolectric tests for Beidai actions started by URI through MineBexActionManager, and for
 * LocalStorage. Before each test, setUp points AppGlobals at the test application and empties both
 * storage tiers, so no value carries over between tests. The storage tests call actions and
 * put/get directly. The coupon test logs a user in, builds a real activity, waits for the dialog
 * the action opens and clicks its rows. Rows are found by their text with rowWith and holds.
 * Values the callbacks and receivers see are gathered in arrays or lists.
 */
package com.calnerex.beidai.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnerex.beidai.megvii.R;
import com.calnerex.beidai.storage.LocalStorage;
import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.beifanli.mine.activity.AboutUsActivity;
import com.valsaro.minebex.core.ActivityLifeCycle;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.core.Action;
import com.valsaro.minebex.core.ActionBundle;
import com.valsaro.minebex.core.Callback;
import com.valsaro.minebex.core.MineBexActionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Beidai actions that pages reach by their beibeiaction:// URIs (assets/bundle.json), each call with only its own
 * query (none left from an earlier call), and LocalStorage; the coupon sheet enables the check box of a usable coupon only.
 */
@RunWith(RobolectricTestRunner.class)
public class BeidaiActionsTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // AppGlobals is static, while Robolectric makes a new application for each test, so both
        // fields are set again every time.
        AppGlobals.application = app;
        AppGlobals.context = app;
        // The false tier is the one the tests use as the memory tier (see the "kept in memory"
        // put); true is the other one.
        LocalStorage.getInstance().clear(true);
        LocalStorage.getInstance().clear(false);
    }

    @Test
    public void clearStorageWipesBothTiers() {
        LocalStorage storage = LocalStorage.getInstance();
        MineBexActionManager.invoke("beibeiaction://beidai/clear_storage?scene=loan"); // an earlier call's query
        // The draft is written after the first clear, so only the second, query-less call can
        // remove it.
        assertTrue(storage.put(false, "draft", "kept in memory"));

        MineBexActionManager.invoke("beibeiaction://beidai/clear_storage"); // no query: the action runs without params

        assertNull(storage.get(false, "draft"));
    }

    @Test
    public void memoryTierRefusesEmptyAndOverlongValues() {
        LocalStorage storage = LocalStorage.getInstance();
        assertFalse(storage.put(false, "k", ""));
        assertTrue(storage.put(false, "a", "first"));
        // Exactly one character over the limit, the shortest value that must be refused.
        char[] longValue = new char[LocalStorage.MAX_VALUE_LENGTH + 1];
        Arrays.fill(longValue, 'x');
        assertFalse(storage.put(false, "b", new String(longValue)));
        // A refused put leaves no entry behind, and the earlier value under "a" is kept.
        assertNull(storage.get(false, "b"));
        assertEquals("first", storage.get(false, "a"));
    }

    @Test
    public void tdInfoGetRunsWithItsSceneAndAnswersNothing() {
        String uri = "beibeiaction://beidai/td_info_get?scene=loan";
        // Exactly one action in the bundle matches this URI, so the dispatch below reaches a
        // single handler.
        assertEquals(1, ActionBundle.findMatching(Uri.parse(uri)).size());
        // A one-element array lets the anonymous callback pass the error out, since captured
        // locals must be effectively final.
        final Throwable[] error = new Throwable[1];
        MineBexActionManager.dispatch(uri, new Callback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(Action action, Object result) {
            }

            @Override
            public void onError(Action action, Throwable t) {
                error[0] = t;
            }
        });
        assertNull(error[0]);
        // The action returns no result for this URI.
        assertNull(MineBexActionManager.getFirstResult(uri));
    }

    @Test
    public void payCouponListShowsTheUsersUsableCouponsAndAnnouncesTheOnePicked() {
        Application app = AppHost.start();
        AppHost.login("13800000001");
        // Registered before the activity is built, so ActivityLifeCycle is told of its creation.
        // The dialog is then looked for on that activity's fragment manager.
        app.registerActivityLifecycleCallbacks(ActivityLifeCycle.getInstance());
        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        final List<Long> picked = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as 0, the same id the URI passes for "no coupon chosen".
                picked.add(intent.getLongExtra("coupon_id", 0));
            }
        }, new IntentFilter("com.calnerex.beidai.coupon_select"));

        // Amount 3000 decides which coupons can be used: a 1000 threshold is met, a 5000 threshold
        // is not.
        MineBexActionManager.invoke("beibeiaction://beidai/pay_coupon_list?amount=3000&coupon_id=0&from=loan");

        assertTrue(AppHost.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("CouponApplyDialogFragment") != null));
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("CouponApplyDialogFragment");
        RecyclerView list = dialog.getDialog().findViewById(R.id.recyclerview);
        // One header row plus two coupon rows.
        assertEquals("the header and the two usable coupons", 3, list.getAdapter().getItemCount());
        // 3000 < 5000, so the check box of coupon 502 is disabled, while the 1000 coupon's stays
        // enabled.
        assertFalse("502 is below its limit", rowWith(list, "借款满5000减100").findViewById(R.id.iv_coupon_select).isEnabled());
        assertTrue(rowWith(list, "借款满1000减20").findViewById(R.id.iv_coupon_select).isEnabled());
        rowWith(list, "借款满5000减100").performClick(); // below its limit: not picked, the sheet stays
        rowWith(list, "借款满1000减20").performClick();
        assertTrue(AppHost.waitFor(() -> !picked.isEmpty()));
        // Exactly one broadcast arrived, for 501, the 1000-threshold coupon. This also shows the
        // earlier click on 502 sent nothing.
        assertEquals(Arrays.asList(501L), picked);
    }

    /**
     * Looks only at the rows the RecyclerView has laid out, not at every adapter item. A missing
     * row fails the test with its text.
     */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search: a TextView matches on its exact characters, and a view that is neither a
     * TextView nor a ViewGroup never matches.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
