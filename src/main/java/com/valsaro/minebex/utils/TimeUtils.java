/*
 * Time helpers on the app's clock: the device clock plus the offset to the server's clock. Most
 * helpers take and return seconds, as the server's begin and end times are; the *Millis helpers
 * and getCurrentTime() work in milliseconds. Nothing in this version measures the server offset,
 * so it is 0 and the app's clock is the device clock.
 */
package com.valsaro.minebex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    private static final long MILLIS_PER_SECOND = 1000L;

    /**
     * Milliseconds to add to the device clock to get the server's clock.
     */
    public static long getServerTimeOffset() {
        return 0L;
    }

    /**
     * The offset handed to the IM login, which corrects message times with it.
     */
    public static long getLoginTimestamp() {
        return getServerTimeOffset();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + getServerTimeOffset();
    }

    public static long getCurrentTimeMillis() {
        return currentTimeMillis();
    }

    /**
     * Now as "HH:mm", the time text a custom notification layout shows.
     */
    public static String getNotificationTimestamp() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(currentTimeMillis()));
    }

    /**
     * Now in milliseconds.
     */
    public static Long getCurrentTime() {
        return currentTimeMillis();
    }

    /**
     * Now in seconds, moved by offsetSeconds.
     */
    public static long getCurrentTime(long offsetSeconds) {
        return currentTimeMillis() / MILLIS_PER_SECOND + offsetSeconds;
    }

    public static long getTimestamp(long offsetSeconds) {
        return getCurrentTime(offsetSeconds);
    }

    /**
     * Seconds from the given time (seconds) to now: negative while it is still ahead.
     */
    public static long elapsedSince(long timeSeconds) {
        return getCurrentTime(0L) - timeSeconds;
    }

    public static long getTimeOffset(long timeSeconds) {
        return elapsedSince(timeSeconds);
    }

    public static long diffFromNow(long timeSeconds) {
        return elapsedSince(timeSeconds);
    }

    /**
     * Seconds from now to the given end time (seconds): positive while time is left.
     */
    public static long getTimeLeft(long endSeconds) {
        return endSeconds - getCurrentTime(0L);
    }

    public static long getLeftTime(long endSeconds) {
        return getTimeLeft(endSeconds);
    }

    public static long getRemainingTime(long endSeconds) {
        return getTimeLeft(endSeconds);
    }

    /**
     * True once the given time (seconds) is now or past.
     */
    public static boolean isExpired(long timeSeconds) {
        return timeSeconds <= getCurrentTime(0L);
    }

    /**
     * Whether two times in seconds fall on the same local calendar day.
     */
    public static boolean isSameDay(long seconds1, long seconds2) {
        Calendar c1 = calendarOf(seconds1);
        Calendar c2 = calendarOf(seconds2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True unless target (seconds) falls on the day after current (seconds).
     */
    public static boolean isNotTomorrow(long targetSeconds, long currentSeconds) {
        return !isSameDay(targetSeconds, currentSeconds + 24 * 60 * 60);
    }

    private static Calendar calendarOf(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * MILLIS_PER_SECOND);
        return c;
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(currentTimeMillis()));
    }

    /**
     * The hour of a time in seconds, e.g. "10" for 10:30.
     */
    public static String formatTime(long timeSeconds) {
        return new SimpleDateFormat("HH", Locale.getDefault()).format(new Date(timeSeconds * MILLIS_PER_SECOND));
    }

    public static String formatMillis(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * An HTTP date (RFC 1123, GMT), as the upload services' Date header wants.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    public static String getServerDate() {
        return formatDate(new Date(currentTimeMillis()));
    }
}
