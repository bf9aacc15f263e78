package com.valsaro.android.httpsgate;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HttpsGate as the app uses it: the start (ProcessTasks) adds its white hosts with addWhiteHosts, and the
 * request and image interceptors pass each URL through turn. The gate's switch is static, so each case puts
 * back the state it found.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpsGateTest {

    private Application app;
    private boolean stateBefore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        stateBefore = HttpsGate.getState();
        HttpsGate.forceTurnHttps(app, true);
    }

    @After
    public void tearDown() {
        HttpsGate.forceTurnHttps(app, stateBefore);
    }

    @Test
    public void aHostWhiteListedAfterItWasLookedUpStaysHttp() {
        String url = "http://late-white.gate.example/img/a.png";
        assertEquals("https://late-white.gate.example/img/a.png", HttpsGate.turn(url));

        HttpsGate.addWhiteHosts(app, new String[]{"late-white.gate.example"});

        assertEquals(url, HttpsGate.turn(url));
    }
}
