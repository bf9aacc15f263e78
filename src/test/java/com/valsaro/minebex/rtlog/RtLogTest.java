package com.valsaro.minebex.rtlog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.rtlog.storage.EventDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.LocalBackend;

/**
 * RtLog, which the app's start sets up (ProcessTasks), logs a clicked item's event in real time
 * when the item's tracking config asks for it: the event is stored, uploaded to the collector and
 * the stored row removed once the collector acknowledges; an item whose config is off logs nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RtLogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Map<String, Object> clickOn(boolean rtlog) {
        String json = "{\"iid\":\"4242\",\"rtlog_conf\":{\"is_rtlog\":" + rtlog + ",\"rtlog_info\":"
                + "[{\"event_name\":\"event_click\",\"event_field\":\"iid\"}]}}";
        Map<String, Object> params = new HashMap<>();
        params.put("item_track_data", Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
        return params;
    }

    @Test
    public void aTrackedItemsClickIsUploadedAndRemoved() throws Exception {
        LocalBackend.start();
        LocalBackend.reset();
        LocalBackend.pointApp(context);

        Analyser.getInstance().onEventWithParams("event_click", clickOn(false));
        Analyser.getInstance().onEventWithParams("event_click", clickOn(true));

        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end
                && (LocalBackend.get().received("/rt1.gif").isEmpty() || new EventDao(context).countEvents() > 0)) {
            // RtLog schedules its work a little later (50 ms): move the clock on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            Thread.sleep(20);
        }
        assertEquals(1, LocalBackend.get().received("/rt1.gif").size());
        assertEquals(0, new EventDao(context).countEvents());
    }
}
