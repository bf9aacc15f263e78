package com.valsaro.beifanli.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.minebex.common.analyse.Analyser;
import com.valsaro.beifanli.compat.ad.AdsHelper;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.minebex.ad.AdsCoreManager;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetClient;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.LocalBackend;

/**
 * What the host does for the screen tests: the app's globals and net client set up as the start
 * does, the backend replacement fresh and the app pointed at it; a logged-in user whose session the
 * gateway calls carry; and waiting for answers on the main looper.
 */
public final class AppHost {
    private static final BaseApiRequest.BaseApiConfig DEFAULT = BaseApiRequest.getConfig();

    private AppHost() {
    }

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        AppGlobals.context = app;
        Analyser.getInstance().init(app, new CompatAnalyseFactory());
        AdsCoreManager.init(new AdsHelper(app));
        NetClient.init(app);
        LocalBackend.start();
        LocalBackend.reset();
        LocalBackend.pointApp(app);
        AccountManager.saveSession("");
        BaseApiRequest.setBaseApiConfig(DEFAULT);
        // The start's own work posted to the main thread runs before the test logs in.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /** Logs the seed user with this phone in on the server; the app's calls then carry its session. */
    public static String login(String tel) {
        final String session = LocalBackend.get().login(tel);
        AccountManager.saveSession(session);
        return session;
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads). */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The screen the activity asked for last, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }
}
