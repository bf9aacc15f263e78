/*
 * Appends text lines to one file per day inside a directory, naming each file by the current date
 * in year-month-day form, and can prune older day files. Each write creates today's file if
 * needed, opens it in append mode, writes one line and closes it again. deleteExpiredFiles keeps
 * only today's and yesterday's files.
 */
package com.minebex.common.analyse;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @deprecated 打日志必会重新打开一次文件
 */
@Deprecated
public class DailyFileLogger {

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    private String directory;

    public DailyFileLogger(String directory) {
        this.directory = directory;
    }

    public void write(String message) {
        File file = new File(directory, getTodayDateString());
        if (!file.exists()) {
            // 创建文件
            try {
                file.createNewFile();
            } catch (IOException e) {
                // If the file cannot be created the message is dropped silently; write errors
                // below are swallowed the same way.
                return;
            }
        }
        // 写入数据
        try (FileWriter fileWriter = new FileWriter(file, true);
             BufferedWriter writer = new BufferedWriter(fileWriter)) {
            writer.write(message);
            writer.newLine();
            writer.flush();
            writer.close();
        } catch (IOException e) {
        }
    }

    void deleteExpiredFiles() {
        File dir = new File(directory);
        if (!dir.isDirectory()) {
            return;
        }

        File[] files = dir.listFiles();
        for (File file : files) {
            deleteIfExpired(file);
        }
    }

    private String getTodayDateString() {
        return DATE_FORMAT.format(new Date());
    }

    private void deleteIfExpired(File file) {
        Date now = new Date();
        try {
            // Files whose names do not parse as a date take the ParseException path and are left
            // alone.
            Date date = DATE_FORMAT.parse(file.getName());
            long interval = daysBetween(date, now);
            // Any other interval is deleted, including negative ones from files named after a
            // future day: a file two days old gives 2 and is removed.
            if (interval == 0 || interval == 1) {
                // 当天刚创建或者前一天 不删除
            } else {
                file.delete();
            }
        } catch (ParseException e) {
        }
    }

    /**
     * Both times are cut to local midnight before subtracting, so 23:59 yesterday and 00:01 today
     * count as 1 day apart, not 0.
     */
    private long daysBetween(Date date1, Date date2) {

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);

        long milliseconds2 = calendar2.getTime().getTime();
        long milliseconds1 = calendar1.getTime().getTime();
        long diff = milliseconds2 - milliseconds1;
        return diff / (24 * 60 * 60 * 1000);
    }

}
