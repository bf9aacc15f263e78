/*
 * Robolectric tests for the settings screen, which start the app host, open SettingsActivity and
 * read its rows from the other_setting container. rows, text and indexOf find a row's title or
 * subtitle by position or by title. Rows arrive asynchronously, so each test polls with waitFor
 * before it reads or clicks them. Dialogs and toasts are read through Robolectric shadows, and
 * results are checked in LocalBackend and AccountManager.
 */
package com.valsaro.beifanli.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.beifanli.mine.R;
import com.valsaro.beifanli.mine.account.activity.LoginActivity;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.netlibrary.NetClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;

import backend.LocalBackend;

/**
 * The settings screen: its rows come from the server (the built-in list when the server cannot be
 * reached), the privacy row turns personalised recommendation over after asking, the cache row
 * clears the cache, and logout asks, clears the account and opens login.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    private static ViewGroup rows(SettingsActivity activity) {
        return activity.findViewById(R.id.other_setting);
    }

    /**
     * Reads the TextView with the given id inside the row at index; a row without that view gives
     * a NullPointerException.
     */
    private static String text(ViewGroup rows, int index, int id) {
        return ((TextView) rows.getChildAt(index).findViewById(id)).getText().toString();
    }

    /**
     * Index of the first row whose title equals title, or -1 when there is none; getChildAt(-1)
     * then returns null.
     */
    private static int indexOf(ViewGroup rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(text(rows, i, R.id.title))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void rowsComeFromTheServer() {
        AppHost.login("13800000001");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup rows = rows(activity);

        // Eight rows from the server; the built-in list in the next test has seven.
        assertTrue(AppHost.waitFor(() -> rows.getChildCount() == 8));
        assertEquals("个人资料", text(rows, 0, R.id.title));
        // The first row's subtitle must equal the nick stored on the backend for the current
        // session.
        String nick = LocalBackend.get().user(AccountManager.getSession()).get("nick").getAsString();
        assertEquals(nick, text(rows, 0, R.id.tv_sub_title));
        // The update row's subtitle is expected to be a version string starting with "v".
        assertTrue(text(rows, indexOf(rows, "检查更新"), R.id.tv_sub_title).startsWith("v"));
    }

    @Test
    public void unreachableServerGivesTheBuiltInRows() throws Exception {
        // Binds a free port and closes it at once, leaving a port number with nothing listening,
        // so connections to it are refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // All requests then go through an HTTP proxy on the closed port, so the settings request
        // cannot reach the server.
        NetClient.reset();
        NetClient.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup rows = rows(activity);

        // Seven built-in rows, with about us last at index 6.
        assertTrue(AppHost.waitFor(() -> rows.getChildCount() == 7));
        assertEquals("关于我们", text(rows, 6, R.id.title));
        // Without the server, the update row has an empty subtitle.
        assertEquals("", text(rows, indexOf(rows, "检查更新"), R.id.tv_sub_title));
    }

    @Test
    public void privacyRowAsksThenTurnsRecommendationOff() {
        String session = AppHost.login("13800000001");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup rows = rows(activity);
        // Waits for the row to exist before clicking it, since the rows are filled asynchronously.
        assertTrue(AppHost.waitFor(() -> indexOf(rows, "个性化推荐") >= 0));

        rows.getChildAt(indexOf(rows, "个性化推荐")).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否确认关闭个性化推荐",
                ((TextView) dialog.findViewById(com.valsaro.beifanli.base.R.id.tvTitle)).getText().toString());
        // Only the confirm button in the dialog, a view from the base module, sends the change.
        dialog.findViewById(com.valsaro.beifanli.base.R.id.tvConfirm).performClick();

        assertTrue(AppHost.waitFor(() -> "关闭成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(LocalBackend.get().user(session).get("privacyGrant").getAsBoolean());
        // Math.max turns a -1 from indexOf, while the rows are being rebuilt, into index 0, so
        // getChildAt never returns null and the poll goes on until the row is back.
        assertTrue(AppHost.waitFor(() -> "已关闭".equals(text(rows, Math.max(0, indexOf(rows, "个性化推荐")), R.id.tv_sub_title))));
    }

    @Test
    public void cacheRowEmptiesTheCacheDirectory() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup rows = rows(activity);
        assertTrue(AppHost.waitFor(() -> indexOf(rows, "清除缓存") >= 0));
        // A 64-byte file in the cache directory gives the clear action something to remove.
        File cached = new File(activity.getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[64]);
        }

        rows.getChildAt(indexOf(rows, "清除缓存")).performClick();

        assertTrue(AppHost.waitFor(() -> "缓存清除完成".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(cached.exists());
        // The directory itself stays; only its contents are removed.
        assertTrue(activity.getCacheDir().exists());
    }

    @Test
    public void logoutAsksThenClearsTheAccountAndOpensLogin() {
        String session = AppHost.login("13800000001");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The session set by AppHost.login is the one that logout must clear.
        assertEquals(session, AccountManager.getSession());

        activity.findViewById(R.id.tv_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(com.valsaro.beifanli.base.R.id.tvConfirm).performClick();
        // The result of waitFor is ignored; the next line asserts the same condition.
        AppHost.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // After logout the session is an empty string, not null.
        assertEquals("", AccountManager.getSession());
        // The next activity started from the settings page must be the login page.
        Intent next = AppHost.next(activity);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
