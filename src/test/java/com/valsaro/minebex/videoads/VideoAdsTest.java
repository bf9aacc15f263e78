/*
 * Runs one reward video from the request to the report against the local backend. A proxy listener
 * logs each callback so the test can check order and outcome. The launcher works off the main
 * thread and posts back to it, so the test idles the main looper in polling loops until the video
 * activity is started. It then builds that activity from the captured intent and advances fake
 * time past the video's length. Last, it waits for both the server report and the finish callback
 * before closing.
 */
package com.valsaro.minebex.videoads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.minebex.common.analyse.Analyser;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.videoads.listener.VideoStatusListener;
import com.valsaro.minebex.videoads.model.AdsInfo;
import com.valsaro.minebex.videoads.widget.VideoAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.LocalBackend;

/**
 * A reward video asked for through VideoListenerRegistry: VideoAdsLauncher fetches the scene's ad from the
 * server, downloads its video into the cache and opens VideoAdsActivity, which plays it through; only
 * then can it be closed, and it reports the watched video to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {

    @Test
    public void theRewardVideoIsFetchedCachedPlayedThroughAndReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        NetClient.init(app);
        Analyser.getInstance().init(app, new CompatAnalyseFactory());
        LocalBackend.start();
        LocalBackend.reset();
        LocalBackend.pointApp(app);
        List<String> events = new ArrayList<>();
        // Logs each listener call as the method name plus its first argument, for example
        // onFinish(true) as "onFinishtrue"; a call with no arguments logs the name alone.
        VideoStatusListener listener = (VideoStatusListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VideoStatusListener.class}, (p, m, a) -> {
                    events.add(m.getName() + (a == null ? "" : a[0]));
                    return null;
                });
        // A fully set-up host activity, since the launcher starts VideoAdsActivity from the
        // activity it is given.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();

        VideoListenerRegistry.getInstance().play(host.get(), "biz_fish_1", "fish", listener);
        Intent started = null;
        // Polls for up to 10 s, idling the main looper so the fetch and download results posted
        // there are handled.
        for (long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(host.get()).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("VideoAdsActivity not opened; events " + events, started);
        AdsInfo info = started.getParcelableExtra("adsInfo");
        File cached = new File(info.filePath);
        // The video is saved under the external cache's video_ads directory and is not empty.
        assertEquals(new File(app.getExternalCacheDir(), "video_ads"), cached.getParentFile());
        assertTrue(cached.length() > 0);
        // So far only onStart has reached the listener; nothing has finished.
        assertEquals("[onStart]", events.toString());

        // Built from the captured intent so the activity gets the same adsInfo and callbackId
        // extras.
        ActivityController<VideoAdsActivity> controller = Robolectric.buildActivity(VideoAdsActivity.class, started).setup();
        VideoAdsActivity activity = controller.get();
        View close = activity.findViewById(R.id.btn_close);
        // while it plays, the screen cannot be left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(close.getVisibility() != View.VISIBLE);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Fake time is now 11 s past the start, and by then the close button shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, close.getVisibility());
        List<Map<String, String>> reports = null;
        // Polls for up to 5 s and stops early once the server has logged the report and the
        // listener has seen onFinish(true).
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            reports = LocalBackend.get().calls("rebate.fish.video.done");
            if (!reports.isEmpty() && events.contains("onFinishtrue")) {
                break;
            }
        }
        // get(0) throws if no report arrived within the wait.
        assertEquals("biz_fish_1", reports.get(0).get("bizId"));
        assertEquals("fish", reports.get(0).get("sceneId"));
        assertTrue(events.toString(), events.contains("onFinishtrue"));

        // Once the video has played through, back does finish the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.destroy();
        host.destroy();
        // After both activities are destroyed, the registry has no listener left under the
        // intent's callbackId.
        assertEquals(null, VideoListenerRegistry.getInstance().getListener(started.getStringExtra("callbackId")));
    }
}
