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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.LocalBackend;

/**
 * Analyser.onEvent* stores each event in its SQLite table and, for an event a strategy marks
 * critical, uploads the stored batch through the factory; here the factory posts it to the
 * backend replacement's analytics sink.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyserTest {

    private Context context;
    private String sinkUrl;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        sinkUrl = LocalBackend.start() + "/api/nezha/logEvent";
        LocalBackend.reset();
        new EventStore(context).deleteEvents(new EventStore(context).loadEvents());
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

    @Test
    public void criticalEventIsStoredThenUploadedAndRemoved() throws Exception {
        Analyser analyser = start(sinkUrl, true);
        Map<String, Object> params = new HashMap<>();
        params.put("iid", 42);
        analyser.onEventWithParams("critical_pay", params);

        waitFor(() -> !LocalBackend.get().received("/api/nezha/logEvent").isEmpty() && storedCount() == 0);
        String body = LocalBackend.get().received("/api/nezha/logEvent").get(0).body;
        assertTrue(body, body.contains("critical_pay"));
        assertTrue(body, body.contains("42"));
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
