/*
 * Formats byte counts with binary units and tests timestamps against the current time, either as a
 * rolling 24-hour span or as the same calendar date.
 */
package com.valsaro.android.update.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

/**
 * Ui 相关工具类
 */
public final class UIUtils {

    private static final String[] BYTE_UNITS = {"b", "KB", "MB", "GB", "TB"};


    public static String getBytesInHuman(long number) {
        int unitId = 0;
        float display = number;
        // Divides by 1024 only while the value is strictly greater, so 1536 gives "1.50 KB" but
        // exactly 1024 stays "1024.00 b".
        while (display > 1024) {
            display /= 1024;
            unitId++;
        }
        return String.format(Locale.US, "%.2f %s", display, BYTE_UNITS[unitId]);
    }

    public static boolean isOneDayLater(long startTime) {
        long subtract = System.currentTimeMillis() - startTime;
        // The limit is 86,400,000 ms, so exactly 24 hours later still returns false.
        return subtract > 60 * 60 * 24 * 1000;
    }

    public static boolean isOneDay(long time){
        Calendar calendar = Calendar.getInstance();
        // Compares year, month and day in the default time zone, so 23:59 and 00:01 the next day
        // count as different days.
        calendar.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        // 用分隔符拼接，避免不同日期拼出相同字符串
        String timeDay = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        String nowDay = now.get(Calendar.YEAR) + "-" + now.get(Calendar.MONTH) + "-" + now.get(Calendar.DAY_OF_MONTH);
        Log.d("UIUtils", "time1: "+timeDay+", time2: "+ nowDay);

        return TextUtils.equals(timeDay, nowDay);

    }
}
