package com.minebex.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.LogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * MineBexLogger, set up by AppLogger.init as at the app's start, writes each line to logcat and to
 * the day's file under files/log; a release build (LogUtils.enabled off) drops debug lines.
 */
@RunWith(RobolectricTestRunner.class)
public class MineBexLoggerTest {

    private Application app;
    private boolean debugBuild;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        debugBuild = LogUtils.enabled;
    }

    @After
    public void tearDown() {
        LogUtils.enabled = debugBuild;
        AppLogger.init();
    }

    private String todaysFile() throws Exception {
        File file = new File(new File(app.getFilesDir(), "log"), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static boolean inLogcat(String tag, int priority, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type == priority && item.msg.contains(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void linesGoToLogcatAndTheDaysFile() throws Exception {
        LogUtils.enabled = true;
        AppLogger.init();
        MineBexLogger.tag("OrderInfo").info("order 7 paid");
        MineBexLogger.getLogger("OrderInfo").debug("cart refreshed");
        MineBexLogger.tag("CrashInfo").write("java.lang.IllegalStateException: boom");

        assertTrue(inLogcat("OrderInfo", Log.INFO, "order 7 paid"));
        assertTrue(inLogcat("OrderInfo", Log.DEBUG, "cart refreshed"));
        assertTrue(inLogcat("CrashInfo", Log.ERROR, "boom"));
        String file = todaysFile();
        assertTrue(file, file.contains("|I|OrderInfo|order 7 paid"));
        assertTrue(file, file.contains("|D|OrderInfo|cart refreshed"));
        assertTrue(file, file.contains("|E|CrashInfo|java.lang.IllegalStateException: boom"));
    }

    @Test
    public void aReleaseBuildKeepsInfoAndDropsDebug() throws Exception {
        LogUtils.enabled = false;
        AppLogger.init();
        MineBexLogger.tag("PageInfo").debug("pageStart name:home");
        MineBexLogger.tag("PageInfo").log("systemStart");

        assertFalse(inLogcat("PageInfo", Log.DEBUG, "pageStart"));
        assertTrue(inLogcat("PageInfo", Log.INFO, "systemStart"));
        String file = todaysFile();
        assertFalse(file, file.contains("pageStart"));
        assertTrue(file, file.contains("|I|PageInfo|systemStart"));
    }
}
