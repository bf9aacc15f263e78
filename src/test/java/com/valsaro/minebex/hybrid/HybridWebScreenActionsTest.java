/*
 * Checks the actions that reach beyond the page: a calendar reminder, the share panel, the
 * material sheet and a subscribe-message request. Calendars is a ContentProvider registered under
 * the calendar authority. It keeps every inserted ContentValues in order, and it answers any query
 * with the rows that carry a calendar display name, so a calendar inserted earlier is found by a
 * later query. Dialogs are read through ShadowDialog and the toast through ShadowToast, and
 * ShareManager is cleared after each test.
 */
package com.valsaro.minebex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.CalendarContract;

import com.minebex.common.share.platform.ShareManager;
import com.valsaro.android.hbhybrid.HybridActionError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Actions that work on the web screen itself: a calendar reminder, the share panel, the material sheet, WeChat subscribe. */
@RunWith(RobolectricTestRunner.class)
public class HybridWebScreenActionsTest {

    /**
     * Runs after every test, so platform state left in ShareManager by one share test does not
     * reach the next one.
     */
    @After
    public void forgetThePlatform() {
        ShareManager.clear();
    }

    /** The phone's calendar: remembers the calendars and events written to it. */
    public static class Calendars extends android.content.ContentProvider {
        /**
         * The list index serves as the row id for both insert and query, so the first insert gets
         * id 0 and is reported as _id 0.
         */
        final java.util.List<android.content.ContentValues> rows = new java.util.ArrayList<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
            // The projection, selection and sort order are ignored; every query returns the same
            // two columns.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {"_id", "calendar_displayName"});
            for (int i = 0; i < rows.size(); i++) {
                // Event rows have no calendar_displayName, so only calendar rows appear in query
                // results.
                if (rows.get(i).containsKey("calendar_displayName")) {
                    cursor.addRow(new Object[] {i, rows.get(i).getAsString("calendar_displayName")});
                }
            }
            return cursor;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            rows.add(values);
            // With three rows stored, the URI for the third insert ends in /2.
            return android.content.ContentUris.withAppendedId(uri, rows.size() - 1);
        }

        /**
         * delete and update below change nothing and report zero affected rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void addCalenderEventWritesTheReminderOnceCalendarAccessIsGranted() {
        // Registers the provider under com.android.calendar, the authority that CalendarContract
        // URIs use, so the action's writes land in rows.
        Calendars calendars = org.robolectric.Robolectric.setupContentProvider(Calendars.class, "com.android.calendar");
        BridgePage page = BridgePage.open();
        // Both permissions are granted before sending, so the action can write without asking.
        shadowOf(page.activity.getApplication()).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        // endDate is 3600 after startDate, and alertDate is 600 before startDate.
        String event = "{\"title\":\"秒杀开始\",\"notes\":\"快来\",\"url\":\"https://m.shop.example/s\","
                + "\"startDate\":1900000000,\"endDate\":1900003600,\"alertDate\":1899999400}";
        // A written reminder is answered at once with the JSON text 200.
        assertEquals("200", page.send("addCalenderEvent", event).result());
        boolean written = false;
        for (android.content.ContentValues row : calendars.rows) {
            // Any row with this title counts, since calendar rows never carry an event TITLE.
            written |= "秒杀开始".equals(row.getAsString(CalendarContract.Events.TITLE));
        }
        assertTrue(written);
    }

    @Test
    public void addCalenderEventFailsWithoutDatesOrPermission() {
        BridgePage page = BridgePage.open();
        // Without start and end dates the action fails, even before permissions come into play.
        assertEquals(HybridActionError.CODE_FAILED, page.send("addCalenderEvent", "{\"title\":\"x\"}").errorCode());
        shadowOf(page.activity.getApplication()).denyPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        // With both permissions denied there is no immediate reply; the request stays open.
        assertNull(page.send("addCalenderEvent", "{\"title\":\"x\",\"startDate\":1900000000,\"endDate\":1900003600}"));
    }

    @Test
    public void shareWithSeveralPlatformsShowsTheSharePanel() {
        BridgePage page = BridgePage.open();
        page.send("share", "{\"title\":\"好物\",\"platforms\":[\"weixin\",\"timeline\"]}");
        // Two platforms bring up the share panel dialog instead of sharing straight away.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void materialShareShowsTheMaterialSheetAndNeedsImages() {
        BridgePage page = BridgePage.open();
        // Without imgs, send returns no reply.
        assertNull(page.send("materialShare", "{\"materialId\":\"m1\"}"));
        String params = "{\"imgs\":[\"https://img.shop.example/a.jpg\"],\"materialId\":\"m1\",\"copyWexinText\":\"好友文案\","
                + "\"copyTimelineText\":\"朋友圈文案\",\"tab\":\"t\",\"iid\":\"9\"}";
        assertEquals("true", page.send("materialShare", params).result());
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The sheet that is showing must contain the tv_weixin view.
        assertTrue(sheet.findViewById(com.valsaro.beifanli.compat.R.id.tv_weixin) != null);
    }

    @Test
    public void wxSubscribeMessageAsksWechatAndRefusesAWrongScene() {
        BridgePage page = BridgePage.open();
        // WeChat is not on this phone: the request ends at the platform's notice, the page waits
        assertNull(page.send("wxSubscribeMessage", "{\"scene\":1000,\"templateId\":\"tpl-1\",\"reserved\":\"r9\"}"));
        // The notice shown is a toast, and its text is compared as it stands.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        // A scene that is not a number is refused at once with error code 1.
        assertEquals(1, page.send("wxSubscribeMessage", "{\"scene\":\"first\",\"templateId\":\"tpl-1\"}").errorCode());
    }
}
