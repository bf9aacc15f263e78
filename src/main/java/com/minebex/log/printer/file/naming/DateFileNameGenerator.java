/*
 * Names log files by the calendar day of the timestamp, formatted as year-month-day in the
 * device's current default time zone.
 */
package com.minebex.log.printer.file.naming;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFileNameGenerator implements FileNameGenerator {
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance, created lazily on
     * its first get.
     */
    ThreadLocal<SimpleDateFormat> formatHolder = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormatter();
        }

        protected SimpleDateFormat createFormatter() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    };

    @Override
    public String generateName(int loggingLevel, long timestamp) {
        SimpleDateFormat format = formatHolder.get();
        // The zone is read again on every call, so a change of default zone takes effect without
        // building new formatters.
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(timestamp));
    }

    @Override
    public boolean isTimeBased() {
        return true;
    }

}
