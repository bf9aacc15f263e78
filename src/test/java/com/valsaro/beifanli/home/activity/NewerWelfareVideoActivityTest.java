/*
 * Drives the welfare video end to end through the home tab's container fragment, hosted in a bare
 * AppCompatActivity. A logged-in user taps the float ad, and the intent that tap produced is
 * replayed as a new NewerWelfareVideoActivity. The main looper's clock is then advanced to let the
 * countdown run out. Progress is checked on both sides: the countdown text on screen, and the
 * flags in the local backend's record for the session.
 */
package com.valsaro.beifanli.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.beifanli.compat.activity.HomeActivity;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.fragment.HomeDataokeContainerFragment;
import com.valsaro.beifanli.mine.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.LocalBackend;

/**
 * The newcomer's welfare video, opened from the home page's float ad: opening it starts the welfare
 * activity on the server and the countdown; the end of the clip reports the task done, opens the jump
 * link and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewerWelfareVideoActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
        HBRouter.init();
    }

    @Test
    public void theFloatAdsVideoPlaysToTheEndThenOpensTheJumpLink() {
        // The session token returned by login is the key under which the backend's user record is
        // read in the final assertions.
        String session = AppHost.login("13800000003");
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HomeDataokeContainerFragment tab = new HomeDataokeContainerFragment();
        tab.setArguments(new Bundle());
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        View floatAd = tab.getView().findViewById(R.id.iv_float_ad);
        // waitFor polls until the ad is visible, because the home data arrives asynchronously; a
        // click made before then would go to a hidden view.
        assertTrue(AppHost.waitFor(() -> floatAd.getVisibility() == View.VISIBLE));

        floatAd.performClick();

        // AppHost.next gives the intent the host activity started; it is checked, then handed to
        // Robolectric to build the video screen as Android would.
        Intent intent = AppHost.next(home);
        assertEquals(NewerWelfareVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LocalBackend.url("/video/newer.mp4"), intent.getStringExtra("videoUrl"));
        NewerWelfareVideoActivity activity = Robolectric.buildActivity(NewerWelfareVideoActivity.class, intent)
                .setup().get();
        TextView countdown = activity.findViewById(R.id.countdown_tv);

        assertTrue(AppHost.waitFor(() -> countdown.getText().toString().equals("还有10秒即可领取红包")));
        assertTrue(AppHost.waitFor(() -> LocalBackend.get().user(session).get("welfareTriggered").getAsBoolean()));

        // Eleven seconds of virtual time cover the ten-second countdown shown above with one
        // second to spare, so the clip's end handling has run before the screen is checked for
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), AppHost.next(activity).getComponent().getClassName());
        assertTrue(AppHost.waitFor(() -> LocalBackend.get().user(session).get("videoFinished").getAsBoolean()));
    }
}
