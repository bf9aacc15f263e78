package com.valsaro.minebex.fusing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valsaro.minebex.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's start arms the fuse (ProcessTasks); three crashes close together, as the crash handler
 * reports them, start the fuse service, which runs the interceptors.
 */
@RunWith(RobolectricTestRunner.class)
public class FusingServiceTest {

    @Test
    public void threeCrashesStartTheFusingServiceWhichRunsTheInterceptors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // crash times an earlier test's application left (the fuse's preferences outlive it)
        PrefsUtils.clearPrefs(app, FusingManager.FLAG_PREF_NAME);
        final CountDownLatch ran = new CountDownLatch(1);
        FusingManager.addInterceptor(ran::countDown);
        while (shadowOf(app).getNextStartedService() != null) {
            // services started by the app's own start
        }

        for (int i = 0; i < 3; i++) {
            FusingManager.handleCrash(app);
        }
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FusingService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(FusingService.class, started).create().startCommand(0, 1);
        assertTrue(ran.await(10, TimeUnit.SECONDS));
    }
}
