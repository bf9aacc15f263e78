/*
 * Checks that a screen built on AnalyseActivity reports its page view through the Analyser
 * listener, and that one without the tag reports nothing. Each test first runs setUp, which wires
 * the Analyser, PageTracker's lifecycle listener and a route for DetailPage, as the app's start
 * would. Robolectric then drives the activity through resume and pause. awaitEvent polls the
 * shared events list while idling the main looper, because the reports can arrive after the
 * lifecycle call returns. tearDown puts back the log level that setUp changed.
 */
package com.valsaro.minebex.analyse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.minebex.android.hbrouter.HBExtraTypes;
import com.minebex.log.AppLogger;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.analyse.Analyser;
import com.minebex.common.analyse.AnalyzerListener;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.analyse.annotations.IdTag;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.analyse.superclass.AnalyseActivity;
import com.valsaro.minebex.monitor.page.PageLifecycleMonitor;
import com.valsaro.minebex.utils.LogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A screen built on AnalyseActivity records its page view: PageTracker reads its @PageTag (name,
 * route, @IdTag fields) and sends page_start on resume and page_end with the time shown on pause;
 * the app's page listener logs each start. A screen without the tag records nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PageTrackerTest {

    /**
     * A CopyOnWriteArrayList lets the listener add reports while awaitEvent iterates over the
     * list, with no ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Holds LogUtils.enabled as it was before setUp, so tearDown can restore it.
     */
    private boolean debugBuild;

    @PageTag(value = "test_detail", id = true)
    public static class DetailPage extends AnalyseActivity {
        /**
         * This field's value is expected in page_start as "iid":"77".
         */
        @IdTag("iid")
        int iid = 77;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so that the window the base class builds uses this theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    public static class PlainPage extends DetailPage {
    }

    @Before
    public void setUp() {
        AppGlobals.application = RuntimeEnvironment.getApplication();
        // a debug build's logging: the start set the release level (the test app is not debuggable)
        debugBuild = LogUtils.enabled;
        // Enabled before AppLogger.init so the logger starts at the debug level; the PageInfo log
        // check below depends on it.
        LogUtils.enabled = true;
        AppLogger.init();
        // as the app's start does (ProcessTasks, AppCreateModule)
        Analyser.getInstance().init(RuntimeEnvironment.getApplication(), new CompatAnalyseFactory());
        // This monitor writes the "pageStart name:…; router:…" line under the PageInfo tag, which
        // the first test looks for.
        PageTracker.getInstance().setLifeCycleListener(new PageLifecycleMonitor());
        Analyser.getInstance().setListener(new AnalyzerListener() {
            @Override
            public void onEventReport(String event) {
                events.add(event);
            }
        });
        // Maps DetailPage to this route, which page_start is expected to carry as "router".
        HBRouter.map("test/page/detail", DetailPage.class, new HBExtraTypes(), false, "4.2.0", true, "", "");
    }

    @After
    public void tearDown() {
        // Re-running init after the restore returns the logger to the earlier level for later test
        // classes.
        LogUtils.enabled = debugBuild;
        AppLogger.init();
    }

    /**
     * Polls for up to 10 s, idling the main looper each round so posted work runs, and returns the
     * first event that starts with prefix and contains part, or null on timeout. For example,
     * ("page_end:", "test_detail") matches only an end report for that page.
     */
    private String awaitEvent(String prefix, String part) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String e : events) {
                if (e.startsWith(prefix) && e.contains(part)) {
                    return e;
                }
            }
            // Gives work on other threads time to report before the next scan.
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void aTaggedScreenSendsPageStartAndPageEnd() throws Exception {
        // setup runs create, start and resume, and resume is what sends page_start.
        ActivityController<DetailPage> screen = Robolectric.buildActivity(DetailPage.class).setup();
        String start = awaitEvent("page_start:", "test_detail");
        assertNotNull(events.toString(), start);
        assertTrue(start, start.contains("\"router\":\"test/page/detail\""));
        assertTrue(start, start.contains("\"iid\":\"77\""));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PageInfo")) {
            logged |= item.msg.contains("pageStart name:test_detail; router:test/page/detail");
        }
        assertTrue(logged);

        // Lets time pass between resume and pause, so the time shown covers a span.
        Thread.sleep(30);
        // Pausing is what sends page_end with its "tp" field.
        screen.pause();
        String end = awaitEvent("page_end:", "test_detail");
        assertNotNull(events.toString(), end);
        assertTrue(end, end.contains("\"tp\":"));
    }

    @Test
    public void aScreenWithoutTheTagRecordsNothing() throws Exception {
        Robolectric.buildActivity(PlainPage.class).setup().pause();
        // About 20 rounds of 20 ms, roughly 400 ms, in which any stray page_ report would have
        // shown up.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(events.toString(), events.toString().contains("page_"));
    }
}
