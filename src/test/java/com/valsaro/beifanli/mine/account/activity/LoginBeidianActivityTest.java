/*
 * Opens the shop login through its router route, asks for a code, and logs in with the code the
 * backend recorded as sent. It then checks that the page closes, the account holds user 1001, and
 * the login request carried login type "4".
 */
package com.valsaro.beifanli.mine.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.beifanli.mine.R;
import com.valsaro.minebex.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.LocalBackend;

/**
 * The shop login opened by its route: the code is asked for (the button counts down), and the
 * phone and code log the user in and close the page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginBeidianActivityTest {

    @Test
    public void codeLoginLogsInAndCloses() {
        Application app = AppHost.start();
        HBRouter.init();
        // Clears intents queued during start, so the next started activity is the one the route
        // opens.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(HBRouter.open(app, "minebex://bd/user/beidian_login"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginBeidianActivity.class.getName(), intent.getComponent().getClassName());
        LoginBeidianActivity activity = Robolectric.buildActivity(LoginBeidianActivity.class, intent).setup().get();
        TextView getCode = activity.findViewById(R.id.btn_get_code);

        ((EditText) activity.findViewById(R.id.edt_phone_number)).setText("13800000001");
        getCode.performClick();
        // A disabled button is taken as the sign that the code request went out and the countdown
        // began.
        assertTrue(AppHost.waitFor(() -> !getCode.isEnabled()));
        // The countdown label ends in the seconds character.
        assertTrue(getCode.getText().toString().endsWith("秒"));
        ((EditText) activity.findViewById(R.id.edt_verify_code)).setText(LocalBackend.get().sentCode("13800000001"));
        // The code typed is the one the backend recorded for this phone, so the login matches.
        activity.findViewById(R.id.btn_login).performClick();

        assertTrue(AppHost.waitFor(activity::isFinishing));
        assertEquals(1001, AccountManager.getUserInfo().mUId);
        // Reads the first recorded login request's "loginType" parameter.
        assertEquals("4", LocalBackend.get().calls("minebex.bbinput.fanli.login").get(0).get("loginType"));
    }
}
