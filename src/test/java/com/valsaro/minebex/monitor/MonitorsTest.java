/*
 * Checks that frame-skip events reach the log collector only once reporting is enabled. Each test
 * points the app at the local backend, registers a ReporterManager built on LogReporterFactory,
 * feeds FrameRateMonitor hand-made frame timestamps and flushes. It then scans the bodies the
 * backend received on n3.gif, decrypting each with the test's DES key until one names the page.
 * Consts.nativeValueB is swapped for that key in each test and put back in tearDown.
 */
package com.valsaro.minebex.monitor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.minebex.android.reporter.Reporter;
import com.minebex.android.reporter.ReporterManager;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.analyse.monitor.FrameRateMonitor;
import com.valsaro.minebex.monitor.reporter.LogReporterFactory;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import backend.LocalBackend;

/**
 * FrameRateMonitor adds up the frames a page skipped and, when the app goes to the
 * background, reports them through the reporter LogReporterFactory configures, which uploads the
 * batch (DES-encrypted, gzipped) to its collector.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorsTest {

    /** Stands for the key the maker's native library hands the app (Consts.nativeValueB). */
    private static final String KEY = "k3yF0rT3";

    private Application app;
    /**
     * Holds the static key value from before the test so tearDown can restore it.
     */
    private String nativeKey;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        nativeKey = Consts.nativeValueB;
    }

    @After
    public void tearDown() {
        Consts.nativeValueB = nativeKey;
    }

    /**
     * Plain "DES" in the JCE means ECB with PKCS5 padding; the MIME decoder and trim accept base64
     * that is split over lines or ends in a newline.
     */
    private static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes())));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }

    /** The reporter as the app's start registers it; the switch as the privacy consent leaves it. */
    private void startReporter(boolean consented) {
        // Set before the reporter is registered, so uploads are encrypted with the same key
        // decrypt uses.
        Consts.nativeValueB = KEY;
        NetClient.init(app);
        LocalBackend.start();
        LocalBackend.pointApp(app);
        // Clears any switch value an earlier test left, so consent depends only on the argument.
        PreferenceUtils.getPrefs(app).edit().remove("HUOYAN_REPORTER_SWITCH").commit();
        Reporter.getInstance().init(app).register(new ReporterManager(app, new LogReporterFactory(app)));
        if (consented) {
            Reporter.getInstance().enable(app);
        }
    }

    private static void skipFrames(String page) {
        FrameRateMonitor monitor = FrameRateMonitor.getInstance();
        monitor.setCurrentPage(page);
        // Timestamps are in nanoseconds.
        monitor.doFrame(5_000_000_000L);
        monitor.doFrame(5_100_000_000L);   // 100 ms: 6 frames skipped
        monitor.doFrame(5_116_000_000L);   // one frame late only: not counted
        monitor.doFrame(7_500_000_000L);   // over a second (a pause): not counted
        monitor.flushReport();
    }

    /** The decrypted upload naming the page, or null when none came within the time. */
    private static String upload(String page, long waitMs) throws Exception {
        long end = System.currentTimeMillis() + waitMs;
        // The do-while scans at least once even for a short wait; a body that fails to decrypt is
        // skipped instead of failing the test.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (LocalBackend.Received r : LocalBackend.get().received("n3.gif")) {
                String batch;
                try {
                    batch = decrypt(r.body);
                } catch (Exception notOurs) {
                    continue;
                }
                // Matching on the page name ignores batches from other tests or other events.
                if (batch.contains(page)) {
                    return batch;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Test
    public void skippedFramesAreUploadedThroughTheLogReporter() throws Exception {
        startReporter(true);
        skipFrames("com.valsaro.test.CartActivity");
        Reporter.getInstance().flushAll();

        String batch = upload("com.valsaro.test.CartActivity", 15000);
        assertNotNull(batch);
        assertTrue(batch, batch.contains("\"eventType\":\"frame_skip\""));
        assertTrue(batch, batch.contains("\"page\":\"com.valsaro.test.CartActivity,\""));
        // The 6 comes from the 100 ms gap in skipFrames; the later short and long gaps add
        // nothing.
        assertTrue(batch, batch.contains("\"time\":\"6,\""));
        assertTrue(batch, batch.contains("\"os\":\"android\""));
    }

    @Test
    public void beforeConsentEventsWaitAndGoOnceReportingIsOn() throws Exception {
        startReporter(false);
        skipFrames("com.valsaro.test.HomeActivity");
        Reporter.getInstance().flushAll();
        // A short 500 ms wait: nothing naming the page may be uploaded before consent.
        assertNull(upload("com.valsaro.test.HomeActivity", 500));

        // Enabling after the event was recorded must still send it, which shows the event was held
        // rather than dropped.
        Reporter.getInstance().enable(app);
        Reporter.getInstance().flushAll();
        assertNotNull(upload("com.valsaro.test.HomeActivity", 15000));
    }
}
