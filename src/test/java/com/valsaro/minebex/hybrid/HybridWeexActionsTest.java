package com.valsaro.minebex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.util.Log;

import com.valsaro.minebex.util.PosterImageUtils;
import com.valsaro.minebex.util.SnapshotModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Actions a Weex-made page uses from the web container: the poster snapshot, the front-end log. */
@RunWith(RobolectricTestRunner.class)
public class HybridWeexActionsTest {

    private static final String SNAPSHOT = "{\"timeout\":%d,\"weex_data\":{\"iid\":\"9\"},"
            + "\"weex_source\":{\"url\":\"http://m.shop.example/weex/poster.js\"}}";

    /** A page whose app may write the poster files; the template comes from the backend replacement. */
    private static BridgePage posterPage() {
        BridgePage page = BridgePage.open();
        backend.LocalBackend.start();
        backend.LocalBackend.pointApp(page.activity.getApplication());
        shadowOf(page.activity.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        return page;
    }

    /** Runs the main thread (its clock too, for the action's timeout) until the page gets its reply. */
    private static BridgePage.Reply replyOf(BridgePage page) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            BridgePage.Reply reply = page.lastReply(page.lastId());
            if (reply != null) {
                return reply;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void generateWeexSnapshotAnswersThePosterSavedForItsTemplate() throws Exception {
        BridgePage page = posterPage();
        String params = String.format(SNAPSHOT, 15000);
        // the poster an earlier snapshot of this template (with these data) left on disk
        SnapshotModel earlier = SnapshotModel.fromJson(new JSONObject(params));
        try (InputStream in = new URL(backend.LocalBackend.url("/weex/poster.js")).openStream()) {
            earlier.key = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Bitmap poster = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        poster.eraseColor(0xFFFF5000);
        String file = PosterImageUtils.saveBitmapAs(page.activity, poster, Bitmap.CompressFormat.JPEG, earlier);

        page.send("generateWeexSnapshot", params);
        JSONObject result = replyOf(page).resultObject();
        assertEquals(file, result.getString("local_url"));
        assertTrue(result.getString("image_base64").startsWith("data:image/"));
    }

    @Test
    public void generateWeexSnapshotEndsAtItsTimeoutWhenNoPosterComesOut() throws Exception {
        BridgePage page = posterPage();
        // the template renders a plain div, no <poster> whose layout draws the image
        page.send("generateWeexSnapshot", String.format(SNAPSHOT, 1000));
        BridgePage.Reply reply = replyOf(page);
        assertEquals(2, reply.errorCode());
        assertEquals("渲染超时", reply.error().getString("message"));
    }

    @Test
    public void weexLogWritesTheLineUnderItsTagAndDropsOneWithoutAMessage() {
        BridgePage page = BridgePage.open();
        page.send("weexLog", "{\"tag\":\"poster\",\"level\":\"WARN\",\"msg\":\"slow render\"}");
        page.send("weexLog", "{\"tag\":\"poster\",\"level\":\"WARN\"}");
        assertEquals(1, ShadowLog.getLogsForTag("poster").size());
        ShadowLog.LogItem line = ShadowLog.getLogsForTag("poster").get(0);
        assertEquals(Log.WARN, line.type);
        assertEquals("slow render", line.msg);
    }
}
