package com.valsaro.minebex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valsaro.minebex.AppGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Login keeps the session and user and tells the app; logout runs the callback, clears both and tells the app. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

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
        AppGlobals.application = app;
        AppGlobals.context = app;
        Events events = new Events();
        EventBus.getDefault().register(events);
        final boolean[] callback = {false};
        AccountManager.setLogoutCallBack(new AccountManager.LogoutCallBack() {
            @Override
            public void onLogout() {
                callback[0] = true;
            }
        });
        try {
            MinebexUserInfo user = new MinebexUserInfo();
            user.mUId = 42;
            AccountManager.saveSession("session-42");
            AccountManager.saveUserInfo(user);
            AccountManager.login(true);

            assertEquals("session-42", AccountManager.getSession());
            assertEquals(42, AccountManager.getUserInfo().mUId);
            assertTrue(events.received.get(0) instanceof LoginEvent);

            AccountManager.logout();

            assertTrue(callback[0]);
            assertEquals("", AccountManager.getSession());
            assertNotSame(user, AccountManager.getUserInfo());
            assertEquals(0, AccountManager.getUserInfo().mUId);
            assertTrue(events.received.get(events.received.size() - 1) instanceof LogoutEvent);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
