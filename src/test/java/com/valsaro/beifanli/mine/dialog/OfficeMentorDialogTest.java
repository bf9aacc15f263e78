/*
 * Opens the login page through its route, as the app does, and clicks the first clickable span in
 * the customer service text. The test then waits for the mentor dialog, checks that the backend
 * received exactly one mentor info request, and closes the dialog with its close icon.
 * HBRouter.init runs before the route is opened, and queued started intents are cleared so the
 * login intent is the next one.
 */
package com.valsaro.beifanli.mine.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.account.activity.LoginActivity;
import com.valsaro.beifanli.mine.view.CustomerServiceLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.LocalBackend;

/**
 * The login page's "contact service" link asks the server for the official mentor and shows the
 * mentor's QR code dialog, which its close button dismisses.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeMentorDialogTest {

    @Test
    public void contactLinkOnTheLoginPageShowsTheMentorDialog() {
        Application app = AppHost.start();
        HBRouter.init();
        shadowOf(app).clearNextStartedActivities();
        assertTrue(HBRouter.open(app, "minebex://bfl/user/login"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TextView link = ((CustomerServiceLayout) activity.findViewById(R.id.ll_customer_service)).getContent();

        // The link is a span inside the text, so its onClick is called directly instead of
        // clicking the view; index 0 needs at least one span.
        ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class);
        spans[0].onClick(link);

        // Polls, since the dialog appears only after the backend answers.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof OfficeMentorDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Exactly one request for the mentor info per click.
        assertEquals(1, LocalBackend.get().calls("beifanli.get.myteacher.info").size());

        dialog.findViewById(R.id.iv_close).performClick();
        // The close icon dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
