/*
 * Boots the manifest's application under Robolectric and checks three results of its start. The
 * application object is the one published through AppGlobals, the router resolves the login route
 * to LoginActivity, and the lifecycle manager forwards activity callbacks only to listeners
 * registered under that activity's class name.
 */
package com.valsaro.beifanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.beifanli.base.utils.ActivityLifecycleManager;
import com.valsaro.beifanli.base.utils.activitylifecyle.ActivityLifecyle;
import com.valsaro.beifanli.mine.account.activity.LoginActivity;
import com.valsaro.minebex.AppGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app's start: the manifest's application runs launch module 1 and the main process tasks. */
@RunWith(RobolectricTestRunner.class)
public class MineBexAppTest {

    /**
     * An empty activity whose class name is the key the listener is registered under.
     */
    public static class Screen extends Activity {
    }

    @Test
    public void theStartPublishesTheAppInitsTheRouterAndHandsOnActivitySteps() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MineBexApp);
        assertSame(app, AppGlobals.getApplication());
        assertEquals(LoginActivity.class, HBRouter.getActivityName("bb/user/login"));

        // listeners registered by activity class hear that class only
        List<String> created = new ArrayList<>();
        ActivityLifecycleManager.getInstance().register(Screen.class.getName(), new ActivityLifecyle() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                created.add(activity.getClass().getSimpleName());
            }
        });
        Robolectric.buildActivity(Screen.class).setup();
        // A plain Activity is created too. It has no listener under its class name, so it must add
        // nothing.
        Robolectric.buildActivity(Activity.class).setup();
        // Two activities were created, and a count of 1 shows only the keyed one was heard.
        assertEquals(1, created.size());
    }
}
