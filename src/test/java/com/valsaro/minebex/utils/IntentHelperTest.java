/*
 * Tests IntentHelper's login, tab and web view intents and its requireLogin check. setUp sets the
 * application and URI scheme. It maps the login and mart show routes to ListActivity and
 * PreferenceActivity only when the router has no route for them. It then clears the account and
 * creates a bare Activity whose started intents the tests read. tearDown clears the static
 * MinebexConfig.pendingIntent and the account data, so neither carries into the next test.
 */
package com.valsaro.minebex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceActivity;

import com.minebex.android.hbrouter.HBExtraTypes;
import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * IntentHelper builds the login and home intents from the router's routes and the web view
 * intent from its app link; a screen that needs login opens the login screen instead.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentHelperTest {

    /**
     * A created, unstarted Activity; shadowOf(activity) records the intents it starts.
     */
    private Activity activity;

    @Before
    public void setUp() {
        AppGlobals.application = RuntimeEnvironment.getApplication();
        // as the app's start (ProcessTasks) sets it
        UriUtils.setScheme("beigou");
        // the route tables of the app when they are in the build; else two screens stand in
        if (HBRouter.getActivityName("minebex://login") == null) {
            // Mapped only when the router lacks a login route, so a route table already in the
            // build is kept.
            HBRouter.map("login", ListActivity.class, new HBExtraTypes(), false, "4.2.0", true, "", "");
        }
        if (HBRouter.getActivityName("minebex://" + MinebexConfig.martShowPath) == null) {
            HBRouter.map(MinebexConfig.martShowPath, PreferenceActivity.class, new HBExtraTypes(), false, "4.2.0", true, "", "");
        }
        // Each test starts with no session, which the requireLogin test depends on.
        AccountManager.clearUserData();
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @After
    public void tearDown() {
        MinebexConfig.pendingIntent = null;
        AccountManager.clearUserData();
    }

    @Test
    public void loginHomeAndWebViewIntentsNameTheirScreens() {
        Intent login = IntentHelper.getLoginIntent(activity);
        assertEquals(HBRouter.getActivityName("minebex://login").getName(), login.getComponent().getClassName());

        // TAB_INDEX_2 arrives as the tab extra with value 2, and the intent targets the activity
        // mapped to the mart show route.
        IntentHelper.openTab(activity, IntentHelper.TAB_INDEX_2);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HBRouter.getActivityName("minebex://" + MinebexConfig.martShowPath).getName(),
                home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("tab", -1));

        Intent web = IntentHelper.getWebviewIntent(activity);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("minebex://webview"), web.getData());
    }

    @Test
    public void aPendingIntentStandsInForTheLoginScreen() {
        Intent pending = new Intent("com.valsaro.test.LOGIN");
        MinebexConfig.pendingIntent = pending;
        // When pendingIntent is set, getLoginIntent returns that same object, not a new login
        // intent.
        assertSame(pending, IntentHelper.getLoginIntent(activity));
    }

    @Test
    public void requireLoginOpensLoginOnlyWithoutASession() {
        // With no session, requireLogin returns true, shows the login toast and starts the login
        // screen.
        assertTrue(IntentHelper.requireLogin(activity));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(HBRouter.getActivityName("minebex://login").getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the session as the app finds it stored in plain text (the host has no native cipher)
        PreferenceUtils.getPrefs(activity).edit()
                .remove("fix:minebex_pref_session").putString("minebex_pref_session", "session-1").commit();
        // With a session stored, it returns false and starts nothing.
        assertFalse(IntentHelper.requireLogin(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
