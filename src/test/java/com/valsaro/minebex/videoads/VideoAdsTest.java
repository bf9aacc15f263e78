package com.valsaro.minebex.videoads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.minebex.common.analyse.Analyser;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.videoads.model.AdsInfo;
import com.valsaro.minebex.videoads.widget.VideoAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.LocalBackend;

/**
 * The reward video screen, opened as VideoAdsLauncher opens it once the video is on disk, plays
 * the video through; only then can it be closed, and it reports the watched video to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {

    @Test
    public void theRewardVideoPlaysThroughAndIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        NetClient.init(app);
        Analyser.getInstance().init(app, new CompatAnalyseFactory());
        LocalBackend.start();
        LocalBackend.pointApp(app);

        File video = new File(app.getCacheDir(), "reward.mp4");
        video.createNewFile();
        // the ad as the server describes it, with the downloaded file's path
        AdsInfo info = GsonUtils.fromJson("{\"bizId\":\"biz_fish_1\",\"sceneId\":\"fish\","
                + "\"videoUrl\":\"http://127.0.0.1/video/fish.mp4\"}", AdsInfo.class);
        info.filePath = video.getAbsolutePath();
        Intent intent = new Intent(app, VideoAdsActivity.class);
        intent.putExtra("callbackId", "1");
        intent.putExtra("adsInfo", info);
        ActivityController<VideoAdsActivity> controller = Robolectric.buildActivity(VideoAdsActivity.class, intent).setup();
        VideoAdsActivity activity = controller.get();
        View close = activity.findViewById(R.id.btn_close);

        // while it plays, the screen cannot be left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(close.getVisibility() != View.VISIBLE);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, close.getVisibility());
        List<Map<String, String>> reports = null;
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            reports = LocalBackend.get().calls("rebate.fish.video.done");
            if (!reports.isEmpty()) {
                break;
            }
        }
        assertEquals("biz_fish_1", reports.get(0).get("bizId"));
        assertEquals("fish", reports.get(0).get("sceneId"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
