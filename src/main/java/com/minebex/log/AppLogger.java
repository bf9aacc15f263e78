/*
 * Sets up the app's logging once at start: the level (everything in a debuggable build, info
 * and above otherwise) and the log file, one per day under the app's files/log folder, moved
 * aside at 1 MB. Hands out one Logger per tag.
 */
package com.minebex.log;

import android.content.Context;

import com.minebex.log.flattener.DefaultFlattener;
import com.minebex.log.printer.file.FilePrinter;
import com.minebex.log.printer.file.backup.FileSizeBackupStrategy;
import com.minebex.log.printer.file.naming.DateFileNameGenerator;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppLogger {

    static final String DEFAULT_TAG = "AppLogger";
    /**
     * 1024 × 1024 = 1,048,576 bytes, the size limit handed to FileSizeBackupStrategy.
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024;

    /**
     * Until init runs, loggers use an enabled config with the builder's defaults and no file
     * printer, so they write to logcat only.
     */
    private static volatile LogConfig sConfig = new LogConfig.LogConfigBuilder().enable().build();
    private static volatile FilePrinter sFilePrinter;
    private static final Map<String, Logger> sLoggers = new HashMap<>();

    /**
     * With no Application yet the file printer is null, and messages reach logcat only.
     */
    public static void init() {
        Context context = AppGlobals.getApplication();
        init(new LogConfig.LogConfigBuilder()
                        .setLogLevel(LogUtils.enabled ? LogLevel.ALL : LogLevel.INFO)
                        .enable()
                        .build(),
                context == null ? null : new FilePrinter(new File(context.getFilesDir(), "log"),
                        new DateFileNameGenerator(), new FileSizeBackupStrategy(MAX_FILE_SIZE), new DefaultFlattener()));
    }

    /**
     * Clearing the cache matters: each Logger keeps the config it was built with, so only loggers
     * fetched after init see the new config, and one held from before keeps the old one.
     */
    public static void init(LogConfig config, FilePrinter filePrinter) {
        synchronized (sLoggers) {
            sConfig = config;
            sFilePrinter = filePrinter;
            sLoggers.clear();
        }
    }

    public static boolean isEnabled() {
        return sConfig.enabled;
    }

    /**
     * The same tag gives the same Logger until the next init; locking on sLoggers keeps two
     * threads from building two loggers for one tag.
     */
    public static Logger getLogger(String tag) {
        synchronized (sLoggers) {
            Logger logger = sLoggers.get(tag);
            if (logger == null) {
                logger = new Logger(tag, sConfig);
                sLoggers.put(tag, logger);
            }
            return logger;
        }
    }

    public static void d(String msg) {
        getLogger(DEFAULT_TAG).debug(msg);
    }

    static void printToFile(int level, String tag, String msg) {
        // Read once into a local so the null check and the write use the same printer even if init
        // swaps it meanwhile.
        FilePrinter printer = sFilePrinter;
        if (printer != null) {
            printer.println(level, tag, msg);
        }
    }
}
