package com.valsaro.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.utils.ads.AdsHandlerChain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import backend.LocalBackend;

/**
 * The update check asks the backend replacement and shows UpdateDialogActivity for a newer release,
 * also when an ad needs a newer version of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HBUpdateAgentTest {
    private Application app;
    private final List<Integer> statuses = new ArrayList<>();

    /** The device's networks as a phone reports them: named, Wi-Fi connected. */
    private void connected() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            boolean wifi = type == ConnectivityManager.TYPE_WIFI;
            NetworkInfo info = ShadowNetworkInfo.newInstance(
                    wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        connected();
        LocalBackend.start();
        LocalBackend.pointApp(app);
        HBUpdateAgent.init(app);
        HBUpdateAgent.getInstance().setUpdateListener(new UpdateListener() {
            @Override
            public void onUpdateReturned(int status, UpdateResponse response) {
                statuses.add(status);
            }
        });
    }

    private void installedVersion(int versionCode) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = versionCode;
    }

    private void check() throws InterruptedException {
        int before = statuses.size();
        HBUpdateAgent.getInstance().update();
        long end = System.currentTimeMillis() + 15000;
        while (statuses.size() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theInstalledVersionIsOfferedTheNewerReleaseInTheUpdateDialog() throws Exception {
        // the version the manifest gives the package (549), as a device reports it
        check();

        assertEquals("[0]", statuses.toString());
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), shown.getComponent().getClassName());
        UpdateResponse release = (UpdateResponse) shown.getSerializableExtra("response");
        assertTrue(release.version_code > 549);

        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, shown).setup().get();
        assertEquals(release.version, ((TextView) dialog.findViewById(R.id.text_new_version)).getText().toString());
        assertEquals(release.update_log, ((TextView) dialog.findViewById(R.id.text_content)).getText().toString());
    }

    @Test
    public void anAdForANewerVersionOfTheAppOffersTheRelease() throws Exception {
        Ads ad = new Ads();
        ad.target = "bfl/mart/home";
        ad.ver = "9.0.0";

        assertTrue(AdsHandlerChain.handle(ad, app));

        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(UpdateDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCurrentVersionGetsNoDialogAndAReleaseIsShownOnceADay() throws Exception {
        installedVersion(999999);
        check();
        assertEquals("[-1]", statuses.toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        installedVersion(100);
        check();
        assertEquals(UpdateDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the release was shown today: the next check does not show it again
        check();
        assertEquals("[-1, 0, 10]", statuses.toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
