/*
 * Starts the invite page as the login does, with the session, uid and login type of a freshly
 * logged-in seed user. setUp waits for the page's content and reveals the code field if it is
 * hidden. Tests then bind a code, or skip, and check the dialogs, toasts, page closing and the
 * backend's user record.
 */
package com.valsaro.beifanli.mine.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.account.views.ConfirmInviterDialog;
import com.valsaro.beifanli.mine.dialog.InviteCodeDialog;
import com.valsaro.minebex.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.LocalBackend;

/**
 * The invite page of a new user, opened by the login with its session: a typed invite code is looked
 * up, confirmed in the dialog and bound on the server, which closes the page and completes the login;
 * a code the server does not know is not bound; the skip dialog lets the user go on without an inviter.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginInviteActivityTest {

    /**
     * Session of the seed user 13800000003, the one LoginPhoneActivityTest sends to the invite
     * page.
     */
    private String session;
    private LoginInviteActivity activity;

    @Before
    public void setUp() {
        AppHost.start();
        // Clears user data after start and before login, so the account's uid can only come from
        // what the page completes.
        AccountManager.clearUserData();
        session = AppHost.login("13800000003");
        // what the login hands the page (LoginManager.processLoginSuccess)
        Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginInviteActivity.class)
                .putExtra("session", session).putExtra("uid", "1003").putExtra("loginType", 4);
        // Built from the hand-made intent rather than through a route.
        activity = Robolectric.buildActivity(LoginInviteActivity.class, login).setup().get();
        View container = activity.findViewById(R.id.llContainer);
        // A visible container means the page's data has loaded.
        assertTrue(AppHost.waitFor(() -> container.getVisibility() == View.VISIBLE));
        View typeCode = activity.findViewById(R.id.tvInput);
        // The code field may sit behind this entry; it is tapped only when shown, so the edit box
        // can be reached either way.
        if (typeCode.getVisibility() == View.VISIBLE) {
            typeCode.performClick();
        }
    }

    private void bind(String code) {
        ((EditText) activity.findViewById(R.id.edt_invite_code)).setText(code);
        // Sets the text before tapping, so the bind request uses this code.
        activity.findViewById(R.id.btn_bind).performClick();
    }

    @Test
    public void typedCodeIsConfirmedBoundAndCompletesTheLogin() {
        bind("BFL1001");
        // The confirm dialog appears only after the lookup answers.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmInviterDialog));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());

        confirm.findViewById(R.id.btPositive).performClick();

        assertTrue(AppHost.waitFor(activity::isFinishing));
        // The server records "1001" as this user's inviter.
        assertEquals("1001", LocalBackend.get().user(session).get("inviter").getAsString());
        // Polled, because the user info is filled in after the page closes.
        assertTrue(AppHost.waitFor(() -> AccountManager.getUserInfo().mUId == 1003));
    }

    @Test
    public void unknownCodeIsNotBound() {
        bind("NOPE");

        // This toast tells that the server does not know the code.
        assertTrue(AppHost.waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmInviterDialog);
        assertFalse(activity.isFinishing());
        // No fill request was recorded: binding stops at the failed lookup.
        assertTrue(LocalBackend.get().calls("beifanli.invite.code.fill").isEmpty());
    }

    @Test
    public void skipDialogGoesOnWithoutAnInviter() {
        activity.findViewById(R.id.tvSkip).performClick();
        // Read without waiting, since the skip dialog opens on the tap itself.
        Dialog skip = ShadowDialog.getLatestDialog();
        assertTrue(skip instanceof InviteCodeDialog);
        assertTrue(skip.isShowing());

        skip.findViewById(R.id.no_invite_btn).performClick();

        // The dialog closes on the tap; closing the page and recording the skip are polled for
        // afterwards.
        assertFalse(skip.isShowing());
        assertTrue(AppHost.waitFor(activity::isFinishing));
        assertTrue(LocalBackend.get().user(session).get("inviteSkipped").getAsBoolean());
    }
}
