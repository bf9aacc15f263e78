package com.minebex.common.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.minebex.common.analyse.bean.Event;
import com.minebex.common.analyse.interceptor.EventInterceptor;
import com.minebex.common.analyse.strategy.AnalyseInterceptor;
import com.minebex.common.analyse.strategy.AnalyseLog;
import com.minebex.common.analyse.strategy.JsonSerializer;
import com.minebex.common.analyse.strategy.Strategy;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.Consts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import backend.LocalBackend;

/**
 * Analyser.onEvent* stores each event in its SQLite table and, for an event a strategy marks
 * critical or on a flush, uploads the stored batch through the factory: the app's factory to its
 * collector (https) on the backend replacement, a test factory here to a plain-http sink. A batch
 * that formats to nothing (the app's encoder without its key) is not an upload: its events stay stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyserTest {

    /** Stands for the analytics key the maker's native library hands the app (Consts.nativeValueB). */
    private static final String KEY = "k3yF0rT3";

    private Context context;
    private String nativeKey;
    private String sinkUrl;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        sinkUrl = LocalBackend.start() + "/api/nezha/logEvent";
        LocalBackend.reset();
        new EventStore(context).deleteEvents(new EventStore(context).loadEvents());
        nativeKey = Consts.nativeValueB;
    }

    @After
    public void tearDown() {
        Consts.nativeValueB = nativeKey;
    }

    private Analyser start(final String uploadUrl, boolean reporterOn) {
        Analyser analyser = Analyser.getInstance();
        analyser.init(context, new TestFactory(uploadUrl));
        if (reporterOn) {
            analyser.enableReporter(null);
        }
        return analyser;
    }

    private void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    interface Condition {
        boolean holds();
    }

    private int storedCount() {
        return new EventStore(context).countEvents();
    }

    /**
     * The app's own factory, as ProcessTasks sets it up: an event the app records (a bs_ global event), flushed as
     * the home screen does on resume, reaches the collector the factory fixes (https://collect.example) through the
     * shared OkHttp client, and leaves the store; while the encoder has no key (format gives "") a flush keeps it.
     */
    @Test
    public void recordedEventReachesTheCollectorThroughTheAppsUpload() throws Exception {
        Consts.nativeValueB = null; // as under the host before the key is there: the encoder formats the batch to ""
        NetClient.init(context);
        LocalBackend.pointApp(context);
        Analyser analyser = Analyser.getInstance();
        analyser.init(context, new CompatAnalyseFactory());
        analyser.enableReporter(null);
        Map<String, Object> params = new HashMap<>();
        params.put("title", "9.9包邮");
        PageTracker.getInstance().sendGlobalEvent("bs_home_icon_click", params);
        waitFor(() -> storedCount() == 1);
        analyser.flush();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("an empty batch was not uploaded: the event stays stored", 1, storedCount());

        Consts.nativeValueB = KEY;
        analyser.flush();
        waitFor(() -> !LocalBackend.get().received("/webhook/metric").isEmpty() && storedCount() == 0);
        Cipher des = Cipher.getInstance("DES");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes())));
        String batch = new String(des.doFinal(Base64.getMimeDecoder().decode(
                LocalBackend.get().received("/webhook/metric").get(0).body.trim())), StandardCharsets.UTF_8);
        assertTrue(batch, batch.contains("bs_home_icon_click") && batch.contains("9.9包邮"));
    }

    @Test
    public void failedUploadKeepsEventsAndDisabledReporterSendsNothing() throws Exception {
        start(LocalBackend.url("/no/such/sink"), true).onEventWithParams("critical_pay", null);
        waitFor(() -> storedCount() == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, storedCount());

        Analyser analyser = start(sinkUrl, false);
        analyser.onEvent("critical_view");
        waitFor(() -> storedCount() == 2);
        Thread.sleep(300);
        assertTrue(LocalBackend.get().received("/api/nezha/logEvent").isEmpty());
    }

    /**
     * Marks events whose type starts with "critical_" for immediate upload, and uploads by POSTing
     * the formatted batch; the HTTP status is the result the tracker reads.
     */
    private static class TestFactory implements AnalyseFactory {
        private final String uploadUrl;

        TestFactory(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        @Override
        public List<AnalyseInterceptor> getInterceptors() {
            return null;
        }

        @Override
        public JsonSerializer getSerializer() {
            return new JsonSerializer() {
                private final Gson gson = new Gson();

                @Override
                public String toJson(Object object) {
                    return gson.toJson(object);
                }

                @Override
                public Map<String, Object> parseJson(String json) {
                    return JsonMapUtils.parseMap(json);
                }

                @Override
                public String format(String json) {
                    return json;
                }
            };
        }

        @Override
        public String getAppKey() {
            return "";
        }

        @Override
        public String getChannel() {
            return uploadUrl;
        }

        @Override
        public AnalyseLog getLogger() {
            return null;
        }

        @Override
        public List<Strategy> getStrategies() {
            return Collections.<Strategy>singletonList(new Strategy() {
                @Override
                public boolean matches(Event e) {
                    return e.getEventType().startsWith("critical_") && !e.getEventType().equals("critical_view");
                }
            });
        }

        @Override
        public List<EventInterceptor> getEventInterceptors() {
            return null;
        }

        @Override
        public int parseLevel(String eventLevel) {
            return 0;
        }

        @Override
        public int getIntValue(String payload, String location) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(uploadUrl).openConnection();
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(payload.getBytes("UTF-8"));
                }
                return c.getResponseCode();
            } catch (Exception e) {
                return 0;
            }
        }
    }
}
