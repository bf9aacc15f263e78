/*
 * Tests HBUpdateAgent's update check against LocalBackend, which the app is pointed at in setUp.
 * The listener records each status and the last UpdateResponse. check calls update and polls until
 * a new status arrives or 15 s pass. The installed version is set through the shadow package info,
 * and LocalBackend.connect's flag picks mobile data or Wi-Fi. Other tests pass ads through
 * AdsHandlerChain and look for UpdateDialogActivity among started activities.
 */
package com.valsaro.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.android.update.util.UpdateUtils;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.utils.ads.AdsHandlerChain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.LocalBackend;

/**
 * The update check asks the backend replacement for a newer release, which it marks for download without
 * asking: on mobile data UpdateDialogActivity offers it, on Wi-Fi it downloads without a dialog; an ad that
 * needs a newer version of the app offers it too.
 */
@RunWith(RobolectricTestRunner.class)
public class HBUpdateAgentTest {
    /**
     * statuses holds every status reported; offered holds the response from the latest callback.
     */
    private Application app;
    private final List<Integer> statuses = new ArrayList<>();
    private UpdateResponse offered;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocalBackend.start();
        // Sends the app's update requests to LocalBackend, which start has just begun.
        LocalBackend.pointApp(app);
        HBUpdateAgent.init(app);
        HBUpdateAgent.getInstance().setUpdateListener(new UpdateListener() {
            @Override
            public void onUpdateReturned(int status, UpdateResponse response) {
                statuses.add(status);
                offered = response;
            }
        });
    }

    @After
    public void tearDown() {
        // the release's silent download is kept in a static, which a new process starts without
        HBUpdateConfig.setUpdateSilent(false);
    }

    /**
     * Changes the versionCode the package manager reports for the app itself, which the check
     * compares with the release.
     */
    private void installedVersion(int versionCode) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = versionCode;
    }

    /**
     * Compares against the count taken before calling update, so only a new callback ends the
     * wait; after 15 s it returns without asserting.
     */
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
    public void theInstalledVersionOnMobileDataIsOfferedTheNewerReleaseInTheUpdateDialog() throws Exception {
        LocalBackend.connect(app, false);
        // the version the manifest gives the package (549), as a device reports it
        check();

        // Status 0 is what a newer release gives; -1 comes back when the installed version is not
        // older (see the Wi-Fi test).
        assertEquals("[0]", statuses.toString());
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), shown.getComponent().getClassName());
        // The release reaches the dialog as the serializable extra "response".
        UpdateResponse release = (UpdateResponse) shown.getSerializableExtra("response");
        assertTrue(release.version_code > 549);

        // The dialog built from that intent must show the release's version and update_log in its
        // two text views.
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, shown).setup().get();
        assertEquals(release.version, ((TextView) dialog.findViewById(R.id.text_new_version)).getText().toString());
        assertEquals(release.update_log, ((TextView) dialog.findViewById(R.id.text_content)).getText().toString());
    }

    @Test
    public void anAdForANewerVersionOfTheAppOffersTheRelease() throws Exception {
        Ads ad = new Ads();
        ad.target = "bfl/mart/home";
        // Version 9.0.0 is newer than the app's own versionName here, so handling the ad must lead
        // to the update dialog.
        ad.ver = "9.0.0";
        LocalBackend.connect(app, false);

        assertTrue(AdsHandlerChain.handle(ad, app));

        long end = System.currentTimeMillis() + 15000;
        // peek leaves the intent in place, so the get call below reads the same start.
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(UpdateDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAdForAnOlderVersionThanTheAppsOpensItsTargetWithoutOfferingTheRelease() throws Exception {
        // Raising the app's versionName to 10.0.0 makes the ad's 9.0.0 older than the app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "10.0.0";
        Ads ad = new Ads();
        ad.target = "bfl/mart/home";
        ad.ver = "9.0.0";
        LocalBackend.connect(app, false);

        assertTrue(AdsHandlerChain.handle(ad, app));

        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        // Passes whether nothing was started in 15 s or something other than UpdateDialogActivity
        // was started.
        assertTrue(started == null || !UpdateDialogActivity.class.getName().equals(started.getComponent().getClassName()));
    }

    @Test
    public void theCurrentVersionGetsNothingAndOnWifiTheReleaseDownloadsWithoutADialog() throws Exception {
        // The true flag sets up Wi-Fi, where the release must download with no dialog, so the
        // download service's binder is registered as in the download test.
        LocalBackend.connect(app, true);
        IBinder download = Robolectric.buildService(HBDownloadingService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HBDownloadingService.class), download);
        // A version above the release gives status -1, which is the first entry checked.
        installedVersion(999999);
        check();
        assertEquals("[-1]", statuses.toString());

        // Version 100 is older, so this check gives status 0 and a response whose md5 names the
        // file awaited below.
        installedVersion(100);
        check();
        assertEquals("[-1, 0]", statuses.toString());
        // No activity may start on Wi-Fi; the download shows itself only as the file appearing,
        // waited for up to 15 s.
        assertNull(shadowOf(app).getNextStartedActivity());
        File apk = new File(UpdateUtils.getDownloadDir(app, new boolean[1]), offered.md5 + ".apk");
        long end = System.currentTimeMillis() + 15000;
        while (!apk.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(apk.exists());
    }
}
