/*
 * Walks AccountManager through login and then logout on the Robolectric application. The test sets
 * the app globals, registers an EventBus subscriber that records login and logout events, and sets
 * two preference flags that logout should clear. It saves a session and a user, logs in, logs out,
 * and checks the flags, the session, the user info and the order of events. The subscriber is
 * unregistered in finally so later tests on the default bus do not feed it.
 */
package com.valsaro.minebex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Login keeps the session and user and tells the app; logout runs the app's logout callback, clears both and tells the app. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /**
     * EventBus finds the onEvent methods by name and parameter type; both overloads append to
     * received in the order the events arrive.
     */
    public static class Events {
        final List<Object> received = new ArrayList<>();

        public void onEvent(LoginEvent e) {
            received.add(e);
        }

        public void onEvent(LogoutEvent e) {
            received.add(e);
        }
    }

    @Test
    public void loginKeepsTheSessionAndLogoutClearsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Both globals point at the test application, so code that reads them finds a real
        // context.
        AppGlobals.application = app;
        AppGlobals.context = app;
        Events events = new Events();
        EventBus.getDefault().register(events);
        // the app's start (AppCreateModule) has registered the logout callback; it clears these two flags
        PreferenceUtils.putBoolean(app, "login_success_completely", true);
        PreferenceUtils.putBoolean(app, "KEY_NEWER_TASK_IN_PROGRESS", true);
        try {
            MinebexUserInfo user = new MinebexUserInfo();
            user.mUId = 42;
            AccountManager.saveSession("session-42");
            AccountManager.saveUserInfo(user);
            // Login after saving the session and the user; the login event is the first one
            // recorded.
            AccountManager.login(true);

            assertEquals("session-42", AccountManager.getSession());
            assertEquals(42, AccountManager.getUserInfo().mUId);
            assertTrue(events.received.get(0) instanceof LoginEvent);

            AccountManager.logout();

            assertFalse(PreferenceUtils.getBooleanOrDefault(app, "login_success_completely", false));
            // The default here is true, so the assertion fails unless the flag was actually stored
            // as false.
            assertFalse(PreferenceUtils.getBooleanOrDefault(app, "KEY_NEWER_TASK_IN_PROGRESS", true));
            assertEquals("", AccountManager.getSession());
            // Logout replaces the user info with a new empty object, whose mUId is 0.
            assertNotSame(user, AccountManager.getUserInfo());
            assertEquals(0, AccountManager.getUserInfo().mUId);
            // The last event recorded must be the logout.
            assertTrue(events.received.get(events.received.size() - 1) instanceof LogoutEvent);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
