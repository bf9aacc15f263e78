package com.valsaro.minebex.rtlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.beifanli.home.R;
import com.valsaro.beifanli.home.ads.BdBaseLoopView;
import com.valsaro.beifanli.home.fragment.HomeDataokeContainerFragment;
import com.valsaro.beifanli.home.fragment.home.HomeFeedStreamFragment;
import com.valsaro.beifanli.mine.AppHost;
import com.valsaro.minebex.rtlog.storage.EventDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.LocalBackend;

/**
 * RtLog, which the app's start sets up (ProcessTasks), logs a tapped item's event in real time
 * when the item's tracking config asks for it: the seed's feed banner ad asks for its ad_click, so
 * a tap on it is stored, uploaded to the collector and the stored row removed once the collector
 * acknowledges.
 */
@RunWith(RobolectricTestRunner.class)
public class RtLogTest {

    @Test
    public void aTrackedBannersTapIsUploadedAndRemoved() throws Exception {
        Context context = AppHost.start();
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        HomeDataokeContainerFragment home = new HomeDataokeContainerFragment();
        home.setArguments(new Bundle()); // the home tab, at position 0, as the tab bar hands it
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        assertTrue(AppHost.waitFor(() -> banner(home) != null && banner(home).getViewPager().getChildCount() > 0));

        banner(home).getViewPager().getChildAt(0).performClick();

        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end
                && (LocalBackend.get().received("/rt1.gif").isEmpty() || new EventDao(context).countEvents() > 0)) {
            // RtLog schedules its work a little later (50 ms): move the clock on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            Thread.sleep(20);
        }
        assertEquals(1, LocalBackend.get().received("/rt1.gif").size());
        assertEquals(0, new EventDao(context).countEvents());
        screen.pause().stop().destroy();
    }

    /** The feed's banner (the home tab's first feed), once its list has it. */
    private static BdBaseLoopView<?> banner(HomeDataokeContainerFragment home) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFeedStreamFragment && f.getView() != null) {
                RecyclerView feed = (RecyclerView) ((PullToRefreshBase<?>) f.getView().findViewById(R.id.rvList)).getRefreshableView();
                return feed.findViewById(R.id.ads_loop_view);
            }
        }
        return null;
    }
}
