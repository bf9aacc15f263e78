/*
 * A single test that brings up the ads path and waits until a fragment that declares an ad slot
 * receives the slot's ads. The order of setup matters: app globals, the network client, the local
 * backend with the app pointed at it, the ads core with the app's helper creator, a backup key for
 * slot 1, and a cleared ad cache. The fragment is then added to a host activity, and idleUntil
 * runs the main looper until showBanners has been called.
 */
package com.valsaro.minebex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.valsaro.android.ads.AdsManager;
import com.valsaro.android.ads.annotation.HBAds;
import com.valsaro.android.ads.annotation.ShowAds;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.fragment.BaseFragment;
import com.valsaro.minebex.netlibrary.NetClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.LocalBackend;

/**
 * A page that declares HBAds gets its slot's ads from the (replacement) ads server when it starts:
 * BaseFragment.onStart -> AdsLifecycleListener -> ads library -> AppAdsHelperCreator -> EventBus
 * -> the page's ShowAds method.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsLoadTest {

    /**
     * Declares slot 1; the method marked ShowAds with id 1 receives that slot's ads.
     */
    @HBAds({1})
    public static class BannerPage extends BaseFragment {
        List<Ads> shown;

        @ShowAds(id = 1)
        public void showBanners(List<Ads> ads) {
            shown = ads;
        }
    }

    /**
     * Polls for at most 15 seconds: each pass runs 25 ms of main looper time, more than the 20 ms
     * batch, then sleeps 20 ms of real time for the background fetch. A timeout returns quietly
     * and leaves the failure to the caller's assertion.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // the library batches requests for 20 ms before it fetches
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(20);
        }
    }

    @Test
    public void aStartedPageGetsTheAdsOfItsSlotFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        NetClient.init(app);
        LocalBackend.start();
        LocalBackend.pointApp(app);
        AdsCoreManager.init(new AppAdsHelperCreator(app));
        AdsManager.getInstance().setBackupKey(1, "app_home_banners");
        // Clears cached ads, so the list has to come from the backend.
        AdsRequestFacade.clearAds();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BannerPage page = new BannerPage();
        // commitNow attaches and starts the fragment at once, so its onStart triggers the ads
        // request before polling begins.
        host.getSupportFragmentManager().beginTransaction().add(page, "ads").commitNow();
        idleUntil(() -> page.shown != null);

        assertNotNull(page.shown);
        // Title and rid of the first ad as the local backend serves them for this slot.
        assertEquals("首页轮播 夏日清凉节", page.shown.get(0).title);
        assertEquals(561, page.shown.get(0).rid);
    }
}
