/*
 * Runs the newcomer-task award action end to end: a logged-in user, an activity on top, and the
 * in-progress flag set in preferences. The first run must show the award dialog, clear the flag
 * and post one NewerTaskAwardEvent. A second run, with the flag set again, must show nothing,
 * leave the flag as it is and post no event.
 */
package com.valsaro.beifanli.compat.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.valsaro.beifanli.base.event.NewerTaskAwardEvent;
import com.valsaro.beifanli.compat.R;
import com.valsaro.beifanli.compat.dialog.HomeNewerTaskAwardDialog;
import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.minebex.core.ActivityLifeCycle;
import com.valsaro.minebex.core.MineBexActionManager;
import com.valsaro.minebex.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

/** beibeiaction://minebex/newer_task_award: the newcomer task's award, asked from the backend and shown over the top screen. */
@RunWith(RobolectricTestRunner.class)
public class NewerTaskAwardActionTest {
    private static final String URI = "beibeiaction://minebex/newer_task_award";
    /**
     * Preference key of the flag the action clears once the award is granted.
     */
    private static final String IN_PROGRESS = "KEY_NEWER_TASK_IN_PROGRESS";
    private Application app;
    private int awards;

    @Before
    public void setUp() {
        app = AppHost.start();
        // The lifecycle tracker is registered so that it sees the activity the dialog is shown
        // over. tearDown unregisters it and the bus subscription, because both otherwise outlive
        // the test.
        app.registerActivityLifecycleCallbacks(ActivityLifeCycle.getInstance());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        app.unregisterActivityLifecycleCallbacks(ActivityLifeCycle.getInstance());
    }

    /**
     * EventBus calls subscriber methods named onEvent for each matching posted event, so awards
     * counts the events posted.
     */
    public void onEvent(NewerTaskAwardEvent event) {
        awards++;
    }

    @Test
    public void theAwardShowsOverTheTopScreenOnceAndEndsTheTask() {
        AppHost.login("13800000001");
        Robolectric.buildActivity(Activity.class).setup();
        PreferenceUtils.putBoolean(app, IN_PROGRESS, true);

        // A true result only shows the action was taken. The dialog appears later, so the next
        // line waits for it.
        assertEquals(true, MineBexActionManager.getFirstResult(URI));
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HomeNewerTaskAwardDialog));
        Dialog award = ShadowDialog.getLatestDialog();
        assertTrue(award.isShowing());
        assertEquals("恭喜获得新人奖励", ((TextView) award.findViewById(R.id.tvTitle)).getText().toString());
        // The default of true makes this pass only when the flag is actually stored as false.
        assertFalse(PreferenceUtils.getBooleanOrDefault(app, IN_PROGRESS, true));
        assertEquals(1, awards);

        // the backend refuses a second award: nothing is shown and nothing changes
        award.dismiss();
        PreferenceUtils.putBoolean(app, IN_PROGRESS, true);
        assertEquals(true, MineBexActionManager.getFirstResult(URI));
        // Waiting on a condition that never holds lets pending work run for the full wait before
        // the checks that nothing changed.
        AppHost.waitFor(() -> false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Here the default is false, so this passes only if the flag is still stored as true.
        assertTrue(PreferenceUtils.getBooleanOrDefault(app, IN_PROGRESS, false));
        assertEquals(1, awards);
    }
}
