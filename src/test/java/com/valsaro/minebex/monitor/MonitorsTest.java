package com.valsaro.minebex.monitor;

import static org.junit.Assert.assertEquals;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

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

    private static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes())));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }

    @Test
    public void skippedFramesAreUploadedThroughTheLogReporter() throws Exception {
        Consts.nativeValueB = KEY;
        // as the app's start (ProcessTasks) and the privacy consent do
        NetClient.init(app);
        LocalBackend.start();
        LocalBackend.pointApp(app);
        Reporter.getInstance().init(app).register(new ReporterManager(app, new LogReporterFactory(app)));
        Reporter.getInstance().enable(app);

        FrameRateMonitor monitor = FrameRateMonitor.getInstance();
        monitor.setCurrentPage("com.valsaro.test.CartActivity");
        monitor.doFrame(5_000_000_000L);
        monitor.doFrame(5_100_000_000L);   // 100 ms: 6 frames skipped
        monitor.doFrame(5_116_000_000L);   // one frame late only: not counted
        monitor.doFrame(7_500_000_000L);   // over a second (a pause): not counted
        monitor.flushReport();
        Reporter.getInstance().flushAll();

        List<LocalBackend.Received> got = null;
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            got = LocalBackend.get().received("n3.gif");
            if (!got.isEmpty()) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals(1, got.size());
        String batch = decrypt(got.get(0).body);
        assertTrue(batch, batch.contains("frame_skip"));
        assertTrue(batch, batch.contains("com.valsaro.test.CartActivity,"));
        assertTrue(batch, batch.contains("\"time\":\"6,\""));
        assertTrue(batch, batch.contains("\"os\":\"android\""));
    }
}
