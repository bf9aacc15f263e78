package com.valsaro.beifanli.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.beifanli.compat.activity.HomeActivity;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.mine.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.LocalBackend;

/**
 * The newcomer's welfare video opened by its route: opening it starts the welfare activity on the
 * server and the countdown; the end of the clip reports the task done, opens the jump link and
 * closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewerWelfareVideoActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = AppHost.start();
        HBRouter.init();
    }

    @Test
    public void videoPlaysToTheEndThenOpensTheJumpLink() {
        String session = AppHost.login("13800000003");
        String link = new Uri.Builder().scheme("minebex").authority("bfl").path("task/video_player")
                .appendQueryParameter("videoUrl", LocalBackend.url("/video/newer.mp4"))
                .appendQueryParameter("jumpUrl", "bfl/mart/home").build().toString();
        shadowOf(app).clearNextStartedActivities();
        assertTrue(HBRouter.open(app, link));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NewerWelfareVideoActivity.class.getName(), intent.getComponent().getClassName());
        NewerWelfareVideoActivity activity = Robolectric.buildActivity(NewerWelfareVideoActivity.class, intent)
                .setup().get();
        TextView countdown = activity.findViewById(R.id.countdown_tv);

        assertTrue(AppHost.waitFor(() -> countdown.getText().toString().equals("还有10秒即可领取红包")));
        assertTrue(AppHost.waitFor(() -> LocalBackend.get().user(session).get("welfareTriggered").getAsBoolean()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), AppHost.next(activity).getComponent().getClassName());
        assertTrue(AppHost.waitFor(() -> LocalBackend.get().user(session).get("videoFinished").getAsBoolean()));
    }
}
