/*
 * Writes reminders into the system calendar through the CalendarContract content provider.
 * addCalendarEvent finds or creates a local calendar whose display name is the title prefix plus a
 * given name. It then inserts an event whose start and end are given in seconds and adds an alert
 * reminder for it. getMinutesBefore turns an alert time into the reminder lead in minutes, and
 * deleteCalendarEvent removes an event by exact title. Provider access needs calendar read and
 * write permission at runtime, and queryCalendarId turns lookup failures into -1.
 */
package com.valsaro.beifanli.compat.d;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 日历提醒类
 */
public class CalendarReminder {

    public static String label = "·秒杀";

    private static String calendarName = "贝省";
    private static String accountName = "贝省";
    private static String accountType = "LOCAL";
    //日程标题前缀
    private static String titlePrefix = "贝省";

    /**
     * Returns a calendar id or -1; after a successful insert it queries again by display name
     * rather than casting the inserted row id.
     */
    private static int getOrCreateCalendarId(Context context, String title) {
        int id = queryCalendarId(context, title);
        if (id >= 0) {
            return id;
        }

        long result = insertCalendar(context, title);
        if (result >= 0) {
            return queryCalendarId(context, title);
        } else {
            return -1;
        }
    }

    private static String calendarsUri = "content://com.android.calendar/calendars";
    private static String eventsUri = "content://com.android.calendar/events";
    private static String remindersUri = "content://com.android.calendar/reminders";

    /**
     * Scans every calendar row and returns the _ID of the first whose display name equals
     * displayName; a null cursor, an empty table, no match or any exception all give -1.
     */
    private static int queryCalendarId(Context context, String displayName) {
        Cursor calCursor = null;
        try {
            calCursor = context.getContentResolver()
                    .query(Uri.parse(calendarsUri), null, null, null, null);
            if (calCursor.getCount() <= 0) {
                return -1;
            }

            while (calCursor.moveToNext()) {
                String name = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                if (TextUtils.equals(displayName, name)) {
                    return calCursor.getInt(calCursor.getColumnIndex(CalendarContract.Calendars._ID));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (calCursor != null) {
                calCursor.close();
            }
        }
        return -1;
    }

    /**
     * 插入日历账户
     */
    private static long insertCalendar(Context context, String title) {
        //时区
        TimeZone timeZone = TimeZone.getDefault();

        ContentValues value = new ContentValues();
        // NAME always takes the class field, while the display name, which queryCalendarId matches
        // on, is the title passed in.
        value.put(CalendarContract.Calendars.NAME, calendarName);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, title);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
        Uri calendarUri = Uri.parse(calendarsUri);

        // The provider accepts calendar inserts only from sync adapters, so the URI marks this
        // caller as one for the LOCAL account given above.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        return result == null ? -1 : ContentUris.parseId(result);
    }

    public static boolean addCalendarEvent(Context context, String title, String desc,
                                           long startTime, long endTime,
                                           long advanceTime, String calendarName) {
        if (context == null) {
            return false;
        }
        //添加日历事件
        TimeZone timeZone = TimeZone.getDefault();

        // The calendarName parameter shadows the field; passing "·秒杀" (the label field) names the
        // calendar "贝省·秒杀".
        int calId = getOrCreateCalendarId(context, titlePrefix + calendarName);
        if (calId < 0) {
            return false;
        }

        //开始时间毫秒数
        Calendar mCalendar = Calendar.getInstance();
        // Inputs are in seconds: startTime 3600 becomes 3,600,000 ms, and the Calendar round trip
        // returns the same millisecond value.
        mCalendar.setTimeInMillis(startTime * 1000);
        long start = mCalendar.getTime().getTime();

        //结束时间毫秒数
        mCalendar.setTimeInMillis(endTime * 1000);
        long end = mCalendar.getTime().getTime();

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, desc);

        event.put(CalendarContract.Events.CALENDAR_ID, calId); //日历账户id
        event.put(CalendarContract.Events.DTSTART, start);//事件开始的毫秒数
        event.put(CalendarContract.Events.DTEND, end);//事件结束的毫秒数
        event.put(CalendarContract.Events.HAS_ALARM, 1);//设置有闹钟提醒
        event.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());  //时区

        Uri newEvent = context.getContentResolver().insert(Uri.parse(eventsUri), event);
        // A failed event insert returns before any reminder is written; if the reminder insert
        // fails instead, the event stays and the method returns false.
        if (newEvent == null) {
            return false;
        }
        //添加提醒
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));//事件id
        values.put(CalendarContract.Reminders.MINUTES, advanceTime);//提前提醒的分钟数
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

        Uri uri = context.getContentResolver().insert(Uri.parse(remindersUri), values);
        return uri != null;
    }

    /**
     * 提醒时间和开始时间差（分钟）
     */
    public static long getMinutesBefore(long alertTime, long startTime) {
        // A zero or negative alertTime falls back to a 3 minute lead.
        if (alertTime <= 0) {
            return 3;
        } else {
            // Both times are in seconds and their order does not matter: start 1000 and alert 400
            // give 600 / 60 = 10. Integer division drops partial minutes, so 90 seconds gives 1.
            return Math.abs(startTime - alertTime) / 60;
        }
    }

    /**
     * 根据命名删除指定日程
     */
    public static boolean deleteCalendarEvent(Context context, String title) {
        if (context == null) {
            return false;
        }

        // Every event in the provider is read, not only those in this class's calendars.
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(eventsUri), null, null, null, null);
        if (eventCursor == null) { //查询返回空值
            if (eventCursor != null) {
                eventCursor.close();
            }

            return false;
        }

        try {
            if (eventCursor.getCount() > 0) {
                //遍历所有事件，找到title跟需要查询的title一样的项
                for (eventCursor.moveToFirst(); !eventCursor.isAfterLast(); eventCursor.moveToNext()) {
                    String eventTitle = eventCursor.getString(eventCursor.getColumnIndex("title"));
                    // A null or empty title never matches, and the title must equal the event
                    // title exactly.
                    if (!TextUtils.isEmpty(title) && title.equals(eventTitle)) {
                        // Events also use _id as their key column, so the Calendars constant reads
                        // the event id here.
                        int id = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Calendars._ID));//取得id
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(eventsUri), id);
                        int rows = context.getContentResolver().delete(deleteUri, null, null);
                        // Returns on the first match, so other events with the same title are left
                        // in place.
                        if (rows != -1) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
    }
}
