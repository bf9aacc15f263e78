/*
 * Drives the phone login screen against the local backend: accept() ticks the protocol, askCode()
 * types a phone and waits until the backend has recorded a code for it, and login() types a code
 * and taps login. Tests then check the outcome: closing, the invite page intent, or a refusal
 * toast. The tests also read the recorded code-send and login requests.
 */
package com.valsaro.beifanli.mine.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.view.ProtocolLayout;
import com.valsaro.minebex.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.LocalBackend;

/**
 * Login by phone and SMS code: the code is asked for, the login logs the user in and closes the
 * screen; a user who has not given an invite code goes to the invite page with the session; nothing
 * is sent before the protocol is accepted; a code other than the one sent is refused and keeps the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPhoneActivityTest {

    private LoginPhoneActivity activity;

    @Before
    public void setUp() {
        AppHost.start();
        activity = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
    }

    /**
     * Ticks the checkbox directly instead of tapping it.
     */
    private void accept() {
        ((ProtocolLayout) activity.findViewById(R.id.ll_protocol_layout)).getCheckBox().setChecked(true);
    }

    private void askCode(String tel) {
        ((EditText) activity.findViewById(R.id.edt_phone_number)).setText(tel);
        activity.findViewById(R.id.btn_get_code).performClick();
        // sentCode stays null until the backend has handled the send request.
        assertTrue(AppHost.waitFor(() -> LocalBackend.get().sentCode(tel) != null));
    }

    private void login(String code) {
        ((EditText) activity.findViewById(R.id.edt_verify_code)).setText(code);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void codeLoginLogsInAndCloses() {
        accept();
        askCode("13800000001");
        login(LocalBackend.get().sentCode("13800000001"));

        assertTrue(AppHost.waitFor(activity::isFinishing));
        assertEquals(1001, AccountManager.getUserInfo().mUId);
        // Exactly one login request was made.
        assertEquals(1, LocalBackend.get().calls("minebex.bbinput.fanli.login").size());
    }

    @Test
    public void userWithoutInviteCodeGoesToTheInvitePage() {
        accept();
        askCode("13800000003");
        login(LocalBackend.get().sentCode("13800000003"));

        // Waits for either outcome, so a page that only closes fails on assertNotNull below
        // instead of timing out.
        assertTrue(AppHost.waitFor(() -> AppHost.next(activity) != null || activity.isFinishing()));
        Intent next = AppHost.next(activity);
        assertNotNull(next);
        assertEquals(LoginInviteActivity.class.getName(), next.getComponent().getClassName());
        // The session extra must name a user the backend knows.
        assertNotNull(LocalBackend.get().user(next.getStringExtra("session")));
    }

    @Test
    public void nothingIsSentBeforeTheProtocolIsAccepted() {
        ((EditText) activity.findViewById(R.id.edt_phone_number)).setText("13800000001");
        activity.findViewById(R.id.btn_get_code).performClick();

        // Checked without waiting: the refusal comes before any request.
        assertEquals("请先阅读并同意页面协议", ShadowToast.getTextOfLatestToast());
        assertTrue(LocalBackend.get().calls("minebex.bbinput.code.send").isEmpty());
    }

    @Test
    public void aWrongCodeAfterASentOneIsRefusedAndKeepsTheScreen() {
        accept();
        askCode("13800000001");
        String sent = LocalBackend.get().sentCode("13800000001");
        // Adds one and wraps within six digits, zero-padded, so the code differs from the sent
        // one: "123456" becomes "123457", "999999" becomes "000000".
        login(String.format("%06d", (Integer.parseInt(sent) + 1) % 1000000));

        // First waits for the login request and some toast, so the request has gone out before the
        // text is checked.
        assertTrue(AppHost.waitFor(() -> !LocalBackend.get().calls("minebex.bbinput.fanli.login").isEmpty()
                && ShadowToast.getTextOfLatestToast() != null));
        // The result is ignored; the next line reports the actual text if it never matches.
        AppHost.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A refused login leaves the sent code unchanged.
        assertEquals(sent, LocalBackend.get().sentCode("13800000001"));
    }
}
