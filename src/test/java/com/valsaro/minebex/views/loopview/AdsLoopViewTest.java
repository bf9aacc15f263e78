package com.valsaro.minebex.views.loopview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.valsaro.minebex.ad.Ads;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsLoopViewTest {

    private AdsLoopView loopView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        loopView = new AdsLoopView(activity);
        activity.setContentView(loopView, new FrameLayout.LayoutParams(720, 300));
    }

    private static List<Ads> ads(int count) {
        List<Ads> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Ads ad = new Ads();
            ad.img = "";
            ad.target = "bb/base/ad_" + i;
            list.add(ad);
        }
        return list;
    }

    private int selectedDot() {
        for (int i = 0; i < loopView.dotsView.getChildCount(); i++) {
            GradientDrawable dot = (GradientDrawable) loopView.dotsView.getChildAt(i).getBackground();
            if (dot.getColor().getDefaultColor() == 0xFFFFFFFF) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void severalAdsTurnByThemselvesAndTheDotFollows() {
        loopView.refreshData(ads(3));
        assertEquals(View.VISIBLE, loopView.mViewPager.getVisibility());
        assertEquals(3, loopView.dotsView.getChildCount());
        assertEquals(View.VISIBLE, loopView.dotsView.getVisibility());
        int start = loopView.mViewPager.getCurrentItem();
        assertEquals(0, start % 3);
        assertEquals(0, selectedDot());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdsLoopView.DEFAULT_LOOP_INTERVAL));
        assertEquals(start + 1, loopView.mViewPager.getCurrentItem());
        assertEquals(1, selectedDot());

        loopView.stopAutoLoop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdsLoopView.DEFAULT_LOOP_INTERVAL * 2));
        assertEquals(start + 1, loopView.mViewPager.getCurrentItem());
    }

    @Test
    public void oneAdStandsStillAndNoAdsHideTheBanner() {
        loopView.refreshData(ads(1));
        assertEquals(1, loopView.mAdapter.getCount());
        assertEquals(View.GONE, loopView.dotsView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdsLoopView.DEFAULT_LOOP_INTERVAL * 2));
        assertEquals(0, loopView.mViewPager.getCurrentItem());

        loopView.refreshData(Arrays.<Ads>asList());
        assertEquals(View.GONE, loopView.mViewPager.getVisibility());
        assertNotEquals(View.VISIBLE, loopView.dotsView.getVisibility());
    }
}
