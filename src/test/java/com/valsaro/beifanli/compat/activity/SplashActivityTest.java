/*
 * Drives SplashActivity under Robolectric from a clean first start. setUp clears the stored
 * consent, introduction and splash-ad state, then points the local backend at the test
 * application. Each test waits for the consent dialog, answers it and reads the intents the splash
 * started. waitForConsentDialog and waitForServerPolicy poll the main looper, because the consent
 * check and the policy fetch finish on other threads. startedBy takes one recorded intent per
 * call, so consecutive calls read the introduction and Home in turn. Refusing calls System.exit,
 * which NoExit turns into an ExitCalled exception carrying the status.
 */
package com.valsaro.beifanli.compat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valsaro.beifanli.compat.R;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.privacy.PrivacyManager;
import com.valsaro.minebex.utils.HBSdkBridgeProxy;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.PrefsUtils;
import com.valsaro.beifanli.compat.c.SplashAdCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.concurrent.ConcurrentHashMap;

import backend.LocalBackend;
import pl.droidsonroids.gif.GifDrawable;

/** The launcher: privacy consent on a first start, then Home with the launch intent's data and the introduction. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Set in setUp and read by startedBy and fetched, which check the application-level intent
     * record and preferences.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the app's preferences are cached statically, past one test's application
        PreferenceUtils.getPrefs(app).edit().remove(PrivacyManager.KEY_FIRST_INSTALL)
                .remove(PrivacyManager.KEY_NEED_SHOW_DIALOG).remove("splash_introduce_version").commit();
        // With these keys gone, each test starts as a first start, which both the consent dialog
        // and the introduction depend on.
        PreferenceUtils.removeKey(app, PrivacyManager.KEY_PRIVACY_POLICY);
        // nor has it a splash ad cached by an earlier test's start
        PrefsUtils.getPrefs(app, SplashAdCache.spFileName).edit().clear().commit();
        // startedBy falls back to the application's record, so intents an earlier test left there
        // would otherwise be read as this splash's.
        shadowOf(app).clearNextStartedActivities();
        NetClient.init(app);
        // The backend is started, reset and pointed at this application before any splash is
        // built, since the consent dialog fetches the policy as soon as it shows.
        LocalBackend.start();
        LocalBackend.reset();
        LocalBackend.pointApp(app);
    }

    @Test
    public void agreeingRunsTheAfterConsentModuleAndOpensHomeWithTheLaunchData() throws Exception {
        // Both the launch data and the index extra are expected to arrive unchanged on Home's
        // intent.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("beifanli://bfl/compat/introduce?from=push"));
        launch.putExtra("index", 2);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        DialogFragment consent = waitForConsentDialog(splash);
        assertNotNull("a first start asks for consent", consent);
        // While the dialog waits for an answer, nothing has been started yet.
        assertNull(startedBy(splash));
        // Waits until the dialog shows the server's policy, so the click below answers the fetched
        // version.
        waitForServerPolicy(consent);

        consent.getDialog().findViewById(com.valsaro.minebex.base.R.id.tv_agree).performClick();
        // The click's work is posted to the main looper, and idling it lets the starts and the
        // finish happen before the asserts.
        ShadowLooper.idleMainLooper();

        // a first start shows the introduction over Home
        assertEquals(IntroduceActivity.class.getName(), startedBy(splash).getComponent().getClassName());
        // The previous call consumed the introduction's intent, so this one returns Home's.
        Intent home = startedBy(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(launch.getData(), home.getData());
        assertEquals(2, home.getIntExtra("index", 0));
        assertTrue(splash.isFinishing());
        // Agreeing clears the first-install flag, which is why the second start below skips the
        // dialog.
        assertFalse(PrivacyManager.isFirstInstall());
        ConcurrentHashMap<String, String> clientInfo = new ConcurrentHashMap<>();
        // Fills the map through the SDK bridge; the utdid key asserted below shows the
        // after-consent module ran.
        HBSdkBridgeProxy.getInstance().appendFieldToClientInfo(clientInfo);
        assertTrue("the after-consent module adds the device id to client info", clientInfo.containsKey("utdid"));

        // the next start does not ask again
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A null can come from the splash finishing or from the 100 polls running out; with
        // consent stored, the splash finishes.
        assertNull(waitForConsentDialog(again));
        startedBy(again); // the introduction, still not seen
        assertEquals(HomeActivity.class.getName(), startedBy(again).getComponent().getClassName());
    }

    @Test
    public void aFirstStartShowsTheIntroductionWhoseLastPageGoesOnToHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForConsentDialog(splash).getDialog().findViewById(com.valsaro.minebex.base.R.id.tv_agree).performClick();
        ShadowLooper.idleMainLooper();
        // The introduction's intent, consumed here, builds the IntroduceActivity, and Home's
        // intent stays recorded for the last assert.
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class, startedBy(splash)).setup().get();
        ShadowLooper.idleMainLooper();

        ViewPager pager = intro.findViewById(R.id.vpMain);
        // The adapter has three pages, but the pager only creates views near the current page, so
        // the loop checks the children that exist rather than all three.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(pager.getChildCount() > 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView pic = pager.getChildAt(i).findViewById(R.id.ivPic);
            assertTrue("each page shows its GIF", pic.getDrawable() instanceof GifDrawable);
        }
        View start = intro.findViewById(R.id.tvStart);
        // The start button stays hidden until the last page, index 2, is current.
        assertEquals(View.INVISIBLE, start.getVisibility());
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(intro.isFinishing());
        // Home, started under the introduction, is what the user sees next
        assertEquals(HomeActivity.class.getName(), startedBy(splash).getComponent().getClassName());
    }

    @Test
    public void refusingTellsTheUserAndEndsTheApp() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment consent = waitForConsentDialog(splash);
        waitForServerPolicy(consent);
        View refuse = consent.getDialog().findViewById(com.valsaro.minebex.base.R.id.tv_disagree);

        // The previous security manager is restored in finally, so a failed assert cannot leave
        // exits blocked for later tests.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            refuse.performClick();
            // Reached only if the click returns without exiting.
            fail("refusing ends the app");
        } catch (ExitCalled e) {
            assertEquals(0, e.status);
        } finally {
            System.setSecurityManager(before);
        }
        // The toast is read after idling, once anything the click posted has run.
        ShadowLooper.idleMainLooper();
        assertEquals("不同意将无法使用完整服务", ShadowToast.getTextOfLatestToast());
        assertNull(startedBy(splash));
        // Refusing leaves the first-install flag set, so the next start asks again.
        assertTrue(PrivacyManager.isFirstInstall());
    }

    /** The consent check loads the stored policy on its own thread and answers on the main one. */
    private static DialogFragment waitForConsentDialog(SplashActivity splash) throws InterruptedException {
        // Up to 100 rounds with 20 ms sleeps, about two seconds plus idling time; each round first
        // runs what the background check posted to the main looper.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
                // Only a DialogFragment whose dialog exists counts, since one that was added but
                // not yet created has no views to click.
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    return (DialogFragment) f;
                }
            }
            // A finishing splash has gone on without asking, so waiting longer would only time
            // out.
            if (splash.isFinishing()) {
                return null;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * The dialog and the consent check both fetch the policy from the server (PrivacyRequest's fixed https host):
     * the dialog then shows the server's, and the check stores it as newer than the one the app ships.
     */
    private void waitForServerPolicy(DialogFragment consent) throws InterruptedException {
        TextView title = consent.getDialog().findViewById(com.valsaro.minebex.base.R.id.tv_title);
        // At most 250 rounds of 20 ms, about five seconds, stopping as soon as both signs of the
        // fetch are seen.
        for (int i = 0; i < 250 && !fetched(title); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The title text is the failure message, showing what the dialog held when the wait ran
        // out.
        assertTrue(title.getText().toString(), fetched(title));
    }

    private boolean fetched(TextView title) {
        // Both must hold: the title the dialog shows with the server's policy, and the need-show
        // flag the consent check stores.
        return "欢迎使用".contentEquals(title.getText())
                && PreferenceUtils.getBooleanOrDefault(app, PrivacyManager.KEY_NEED_SHOW_DIALOG, false);
    }

    private Intent startedBy(SplashActivity splash) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // Checks the activity's record first, then the application's, and returns null when
        // neither holds another intent.
        return intent != null ? intent : shadowOf(app).getNextStartedActivity();
    }

    /**
     * It is unchecked, so it escapes performClick and reaches the test's catch with the exit
     * status.
     */
    private static class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    /** Keeps the test JVM alive: System.exit throws instead. */
    private static class NoExit extends SecurityManager {
        @Override
        public void checkExit(int status) {
            throw new ExitCalled(status);
        }

        /**
         * The empty overrides let every other permission check pass, so only System.exit is
         * blocked while NoExit is installed.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }
    }
}
