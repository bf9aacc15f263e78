/*
 * Checks HBRouter's URL dispatch under Robolectric by mapping three routes onto platform activity
 * classes. The private route needs login, and bb/user/login stands in for the login screen. setUp
 * also clears the stored session and the login action and drains already-started intents, so each
 * test reads only its own starts. Because the route table is static and outlives this class,
 * tearDown maps the app's own routes back.
 */
package com.minebex.android.hbrouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.preference.PreferenceActivity;

import org.robolectric.RuntimeEnvironment;

import com.minebex.android.hbrouter.interceptor.LoginInterceptor;
import com.valsaro.minebex.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HBRouterTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The fourth argument is the only one that differs between this route and the private one:
        // false here, true there, and only the private one is sent to login without a session.
        HBRouter.map("test/router/target", ListActivity.class, new HBExtraTypes(), false, "4.2.0", true, "", "");
        HBRouter.map("test/router/private", PreferenceActivity.class, new HBExtraTypes(), true, "4.2.0", true, "", "");
        // Points the login route at a plain Activity so the redirect can be recognised by its
        // class.
        HBRouter.map("bb/user/login", Activity.class, new HBExtraTypes(), false, "4.2.0", true, "", "");
        // A null session stands for a logged-out user.
        setSession(null);
        LoginInterceptor.setLoginAction(null);
        // Drops intents left by earlier tests, so getNextStartedActivity returns only what this
        // test starts.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        HBRouterMappingMine.map(); // the app's own login screen again for bb/user/login (the map outlives this class)
    }

    @Test
    public void anAppSchemeUrlOpensItsRouteWithTheQueryAsExtras() {
        // Query parameters become string extras, and the route itself is added under
        // ROUTER_TARGET.
        assertTrue(HBRouter.open(app, "beifanli://test/router/target?itemId=7&type=2"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("itemId"));
        assertEquals("test/router/target", started.getStringExtra(HBRouter.ROUTER_TARGET));
        // getInt turns the string extra "2" into the int 2; the 0 is only returned when the key is
        // missing or unreadable.
        assertEquals(2, HBRouter.getInt(started.getExtras(), "type", 0));
        assertEquals(ListActivity.class, HBRouter.getActivityName("test/router/target"));
        assertTrue(HBRouter.getTarget(new ListActivity()).contains("test/router/target"));
    }

    @Test
    public void bareRoutesAndCompatWebLinksOpenTheSameScreenUnknownOnesNothing() {
        assertTrue(HBRouter.open(app, "test/router/target"));
        assertEquals(ListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A web link counts only when the whole URL matches this regex, so the store host below
        // matches and the other host does not.
        HBRouter.sCompatURLRegex = ".*(store|static-cdn).example.*";
        assertTrue(HBRouter.open(app, "https://store.example/test/router/target?x=1"));
        assertEquals(ListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(HBRouter.open(app, "https://other.example/test/router/target"));
        // An unknown route under the app scheme, and an unknown action under the action scheme,
        // both return false.
        assertFalse(HBRouter.open(app, "minebex://test/router/none"));
        assertFalse(HBRouter.open(app, "beibeiaction://minebex/no_such_action"));
        // None of the three refused links started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginInterceptorSendsALoggedOutUserToLoginCarryingTheTarget() {
        assertTrue(HBRouter.open(app, "minebex://test/router/private"));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), login.getComponent().getClassName());
        // The login intent carries an invoker extra along with the redirect.
        assertTrue(login.hasExtra("invoker"));

        // Once a session is stored, the same URL opens the private screen directly.
        setSession("session-1");
        assertTrue(HBRouter.open(app, "minebex://test/router/private"));
        assertEquals(PreferenceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The session as the app finds it stored in plain text (the host has no native cipher), written
     * through the app's own preferences cache, which outlives one test's application.
     */
    private void setSession(String session) {
        // Uses commit rather than apply, so the value is on disk before the next open reads it;
        // removing the fix: key as well leaves only the plain value to be found.
        PrefsUtils.getPrefs(app, "PreferenceUtils").edit()
                .remove("fix:minebex_pref_session").putString("minebex_pref_session", session).commit();
    }
}
