package com.valsaro.minebex.rtlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.valsaro.minebex.rtlog.storage.EventDao;
import com.valsaro.minebex.rtlog.strategy.JsonSerializer;
import com.valsaro.minebex.rtlog.strategy.RtLogInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.LocalBackend;

/**
 * RtLog logs an item's event in real time when the item's tracking config asks for it: the
 * event is stored, its tracked field is uploaded in a batch, and the stored row is removed once
 * the collector acknowledges; an item whose config is off logs nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RtLogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String trackData(boolean on) {
        String json = "{\"iid\":\"4242\",\"rtlog_conf\":{\"is_rtlog\":" + on + ",\"rtlog_info\":"
                + "[{\"event_name\":\"event_click\",\"event_field\":\"iid\"}]}}";
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void configuredEventIsUploadedAndRemoved() throws Exception {
        LocalBackend.start();
        LocalBackend.reset();
        RtLog.getInstance().init(context, new TestFactory(LocalBackend.url("/rt1.gif")));

        RtLog.getInstance().report("event_click", trackData(false));
        RtLog.getInstance().report("event_click", trackData(true));

        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end
                && (LocalBackend.get().received("/rt1.gif").isEmpty() || new EventDao(context).countEvents() > 0)) {
            // RtLog schedules its work a little later (50 ms): move the clock on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            Thread.sleep(20);
        }
        assertEquals(1, LocalBackend.get().received("/rt1.gif").size());
        String body = LocalBackend.get().received("/rt1.gif").get(0).body;
        assertTrue(body, body.contains("4242"));
        assertEquals(0, new EventDao(context).countEvents());
    }

    private static class TestFactory implements RtLogFactory {
        private final String url;

        TestFactory(String url) {
            this.url = url;
        }

        @Override
        public void clear() {
        }

        @Override
        public int getBatchSize() {
            return 10;
        }

        @Override
        public long getDelay() {
            return 0;
        }

        @Override
        public long[] getRetryIntervals() {
            return new long[0];
        }

        @Override
        public Map<String, String> getCommonParams() {
            return Collections.emptyMap();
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
                public <T> T fromJson(String json, Class<T> type) {
                    return gson.fromJson(json, type);
                }

                @Override
                public String escapeJson(String value) {
                    return value;
                }
            };
        }

        @Override
        public boolean reportWithAck(String params, int randomId) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url + "?ack=" + randomId).openConnection();
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(params.getBytes("UTF-8"));
                }
                return c.getResponseCode() == 200;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean sendMonitorUrl(String url) {
            return false;
        }

        @Override
        public List<RtLogInterceptor> getInterceptors() {
            return null;
        }

        @Override
        public void recordStatus(String status) {
        }
    }
}
