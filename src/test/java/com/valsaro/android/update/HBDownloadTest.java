/*
 * Tests HBUpdateAgent's download through HBDownloadingService against LocalBackend. setUp reads
 * the package bytes over HTTP, hands Robolectric the service's binder for its component name,
 * initialises the agent and records listener events. release builds an UpdateResponse whose path
 * and source_path are both the package URL, with a chosen md5. A matching md5 must give result 1
 * and a saved file named after it; a wrong md5 must give result 0.
 */
package com.valsaro.android.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.android.update.util.UpdateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.LocalBackend;

/**
 * The update's download: HBDownloadAgent binds HBDownloadingService, which fetches the package from
 * the backend replacement and checks its MD5 before reporting.
 */
@RunWith(RobolectricTestRunner.class)
public class HBDownloadTest {
    /**
     * Set in setUp: the application, LocalBackend's base URL, and the package bytes fetched from
     * it.
     */
    private Application app;
    private String base;
    private byte[] apk;
    /**
     * Each test instance gets a new list of the event names the listener records.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        base = LocalBackend.start();
        // Reads the whole package in 4096-byte chunks, stopping when read returns -1 at end of
        // stream.
        try (InputStream in = new URL(base + "/update/app.apk").openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            apk = out.toByteArray();
        }
        // Robolectric does not run a real service on bindService. The binder from a created
        // service's onBind is registered for the service's component name, so the agent's bind
        // receives it.
        IBinder binder = Robolectric.buildService(HBDownloadingService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HBDownloadingService.class), binder);
        HBUpdateAgent.init(app);
        HBUpdateAgent.getInstance().setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart() {
                events.add("start");
            }

            @Override
            public void onDownloadProgress(int progress) {
                // Progress is recorded once only, so the expected list does not depend on how many
                // progress callbacks arrive.
                if (!events.contains("progress")) {
                    events.add("progress");
                }
            }

            @Override
            public void onDownloadComplete(int result) {
                events.add("complete:" + result);
            }
        });
    }

    private UpdateResponse release(String md5) {
        UpdateResponse ui = new UpdateResponse();
        ui.update = 1;
        ui.version_code = 999;
        ui.path = base + "/update/app.apk";
        ui.source_path = ui.path;
        ui.md5 = md5;
        // md5_4k is taken over exactly the first 4096 bytes; Arrays.copyOf pads with zeros if the
        // package is shorter.
        ui.md5_4k = UpdateUtils.getMD5(Arrays.copyOf(apk, 4096));
        ui.size = apk.length;
        return ui;
    }

    private void awaitComplete() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s of real time for a "complete:" event, idling the main looper so
        // callbacks posted there run, then idles once more.
        while (System.currentTimeMillis() < end && events.stream().noneMatch(e -> e.startsWith("complete"))) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsThePackageAndKeepsItUnderItsMd5() throws Exception {
        // The md5 of the real bytes; the saved file must be named with it plus ".apk" and must
        // hold the same bytes.
        String md5 = UpdateUtils.getMD5(apk);
        HBUpdateAgent.getInstance().startDownload(release(md5));
        awaitComplete();

        assertEquals(Arrays.asList("start", "progress", "complete:1"), events);
        File saved = new File(UpdateUtils.getDownloadDir(app, new boolean[1]), md5 + ".apk");
        assertTrue(saved.exists());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aPackageWhoseMd5DoesNotMatchFailsAfterTryingTheSourcePath() throws Exception {
        // A well-formed 32-hex-digit md5 that does not match. Because source_path equals path,
        // trying it gets the same bytes, and the result is 0.
        String wrong = "0123456789abcdef0123456789abcdef";
        HBUpdateAgent.getInstance().startDownload(release(wrong));
        awaitComplete();

        assertEquals(Arrays.asList("start", "progress", "complete:0"), events);
    }
}
