package com.valsaro.minebex.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The day rules the countdown labels rest on (times in seconds): same calendar day, and the day
 * after ("tomorrow") against any other day.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    private static long seconds(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, 0);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void sameDayAndTomorrowFollowTheCalendarDay() {
        long morning = seconds(2021, Calendar.MARCH, 1, 1);
        assertTrue(TimeUtils.isSameDay(morning, seconds(2021, Calendar.MARCH, 1, 23)));
        assertFalse(TimeUtils.isSameDay(seconds(2021, Calendar.FEBRUARY, 28, 23), morning));

        assertFalse(TimeUtils.isNotTomorrow(seconds(2021, Calendar.MARCH, 2, 0), seconds(2021, Calendar.MARCH, 1, 23)));
        assertTrue(TimeUtils.isNotTomorrow(seconds(2021, Calendar.MARCH, 3, 0), seconds(2021, Calendar.MARCH, 1, 23)));
        assertTrue(TimeUtils.isExpired(TimeUtils.getCurrentTime(0L)));
        assertFalse(TimeUtils.isExpired(TimeUtils.getCurrentTime(0L) + 3600));
    }
}
