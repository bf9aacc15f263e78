/*
 * Opens the authorisation activity through its router route with session, uid and login type
 * extras, builds it from the intent the router started, and taps confirm. It then checks the
 * backend's user record, the account's user info and the toasts. open() clears earlier started
 * activities first, so the intent read back is the route's own.
 */
package com.valsaro.beifanli.mine.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.beifanli.mine.R;
import com.valsaro.minebex.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.LocalBackend;

/**
 * The authorisation page opened by its route with the login's session, uid and type: confirming
 * records the authorisation on the server, completes the login and closes; without a session the
 * server refuses and the page stays, nothing authorised.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginBdAuthActivityTest {

    /**
     * Returned by AppHost.start; serves as the router's context and as the source of started
     * intents.
     */
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.start();
        HBRouter.init();
    }

    private LoginBdAuthActivity open(String session, String uid) {
        Bundle extras = new Bundle();
        extras.putString("session", session);
        extras.putString("uid", uid);
        // Login type 4 is the type the shop login sends, as LoginBeidianActivityTest checks.
        extras.putInt("loginType", 4);
        // Without clearing, getNextStartedActivity could return an intent queued during start
        // instead of the route's.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(HBRouter.open(app, "minebex://bd/user/beidian_auth", extras));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginBdAuthActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the router's intent, so the extras reach the activity as they do in the app.
        return Robolectric.buildActivity(LoginBdAuthActivity.class, intent).setup().get();
    }

    @Test
    public void confirmRecordsTheAuthorisationAndCompletesTheLogin() {
        // login() saves the session in the account manager; the same session is also passed as an
        // extra.
        String session = AppHost.login("13800000002");
        LoginBdAuthActivity activity = open(session, "1002");

        activity.findViewById(R.id.tvConfirm).performClick();

        assertTrue(AppHost.waitFor(activity::isFinishing));
        assertTrue(LocalBackend.get().user(session).getAsJsonArray("authAgreed").toString().contains("beidian_login"));
        // The uid extra "1002" becomes the logged-in user's id.
        assertEquals(1002, AccountManager.getUserInfo().mUId);
    }

    @Test
    public void confirmWithoutASessionIsRefused() {
        // An empty session with no login; start() has saved an empty session too.
        LoginBdAuthActivity activity = open("", "1002");

        activity.findViewById(R.id.tvConfirm).performClick();

        // This toast is the only sign of the refusal the test waits for.
        assertTrue(AppHost.waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());
        // Logs in the same seed user afterwards only to read its record; "[]" means no
        // authorisation was stored.
        assertEquals("[]", LocalBackend.get().user(LocalBackend.get().login("13800000002"))
                .getAsJsonArray("authAgreed").toString());
    }
}
