package com.valsaro.minebex.fusing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valsaro.minebex.AppGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A crash right after start, following a start that crashed too, starts the fuse service, which runs the interceptors. */
@RunWith(RobolectricTestRunner.class)
public class FusingServiceTest {

    @Test
    public void repeatedStartCrashRunsTheFusingInterceptors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        AppGlobals.context = app;
        final CountDownLatch ran = new CountDownLatch(1);
        FusingManager.addInterceptor(ran::countDown);
        while (shadowOf(app).getNextStartedService() != null) {
            // services started by the app's own start
        }

        FusingManager.init(app);
        FusingManager.handleCrash(app);
        assertNull(shadowOf(app).getNextStartedService());

        FusingManager.init(app);
        FusingManager.handleCrash(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FusingService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(FusingService.class, started).create().startCommand(0, 1);
        assertTrue(ran.await(10, TimeUnit.SECONDS));
    }
}
