/*
 * Opens the smaller mine screens on a freshly started app and checks what they load, polling with
 * AppHost.waitFor where a backend answer is needed. The share switch test compares the shown icon
 * against the server's flag by drawable resource. The developer options test sets the debuggable
 * flag on the shared application info partway through.
 */
package com.valsaro.beifanli.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.DebugConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.LocalBackend;

/**
 * The smaller screens of the mine part: the share switch, about, account security (and its
 * logged-out failure), build information and the developer options (debuggable builds only).
 */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    /**
     * The resource id the drawable was created from, so icons are compared by resource rather than
     * by bitmap.
     */
    private static int shownIcon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shareSwitchLoadsAndFlipsOnTheServer() {
        String session = AppHost.login("13800000001");
        // Read before opening, so both the first icon and the flip are checked against it.
        boolean before = LocalBackend.get().user(session).get("shareSwitch").getAsBoolean();
        UserShareGuideActivity activity = Robolectric.buildActivity(UserShareGuideActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.tv_title);
        ImageView icon = activity.findViewById(R.id.iv_share_set);
        // A title and an icon both present mean the setting has loaded.
        assertTrue(AppHost.waitFor(() -> title.getText().length() > 0 && icon.getDrawable() != null));
        assertEquals(before ? R.drawable.icon_open_share_setting : R.drawable.icon_close_share_setting, shownIcon(icon));

        // The tap flips the flag on the server; the icon is expected to follow the new value.
        icon.performClick();

        assertTrue(AppHost.waitFor(() -> LocalBackend.get().user(session).get("shareSwitch").getAsBoolean() != before));
        assertTrue(AppHost.waitFor(() -> shownIcon(icon)
                == (before ? R.drawable.icon_close_share_setting : R.drawable.icon_open_share_setting)));
    }

    @Test
    public void aboutShowsTheServerRows() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        ViewGroup rows = activity.findViewById(R.id.about_container);

        // The server's answer gives three rows; the second is titled "用户协议".
        assertTrue(AppHost.waitFor(() -> rows.getChildCount() == 3));
        assertEquals("用户协议", ((TextView) rows.getChildAt(1).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void accountSecurityListsTheUsersBindings() {
        // A login is needed, since AccountSecurityActivityTest's logged-out case shows only the
        // failure view.
        AppHost.login("13800000001");
        AccountSecurityActivity activity = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        ViewGroup rows = activity.findViewById(R.id.security_container);

        assertTrue(AppHost.waitFor(() -> rows.getChildCount() > 0));
        assertEquals(View.GONE, activity.findViewById(R.id.security_empty).getVisibility());
    }

    @Test
    public void accountSecurityOfALoggedOutUserShowsTheFailure() {
        // No login here, so the request carries the empty session saved by start().
        AccountSecurityActivity activity = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        View empty = activity.findViewById(R.id.security_empty);

        assertTrue(AppHost.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        // On failure no rows are added.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.security_container)).getChildCount());
    }

    @Test
    public void buildInfoShowsVersionAndChannel() {
        BuildInfoActivity activity = Robolectric.buildActivity(BuildInfoActivity.class).setup().get();
        String info = ((TextView) activity.findViewById(R.id.tv_build_info)).getText().toString();

        // Passes the text as the message, so a failure shows the whole build info.
        assertTrue(info, info.startsWith("version: "));
        assertTrue(info, info.contains("channel: "));
    }

    @Test
    public void developerOptionsOpenOnlyInADebuggableBuild() {
        // The test application starts without the debuggable flag, so the screen finishes at once.
        assertTrue(Robolectric.buildActivity(DevelopmentActivity.class).setup().get().isFinishing());

        // Sets the flag on the application's own info, so every activity built afterwards sees a
        // debuggable build.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        DevelopmentActivity activity = Robolectric.buildActivity(DevelopmentActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        boolean before = DebugConfig.getInstance().getQrScan();
        ((CheckBox) activity.findViewById(R.id.dev_qr_scan)).performClick();
        // One tap on the checkbox flips the stored QR scan setting.
        assertEquals(!before, DebugConfig.getInstance().getQrScan());
    }
}
