/*
 * Checks the debug overlay that DebugDevelopManager.install attaches to screens built on
 * BaseActivity. setUp registers the activity lifecycle callbacks, the Analyser and the router, and
 * maps the developer route, as the app's start would. The test then opens the overlay's panel,
 * asks for the page info and follows the link to the developer screen. Each step is read from the
 * overlay's views and the application's queue of started activities.
 */
package com.valsaro.minebex.debugdevelopsdk.debugdevelop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBExtraTypes;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.analyse.Analyser;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.beifanli.mine.activity.DevelopmentActivity;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.core.ActivityLifeCycle;
import com.valsaro.minebex.debugdevelopsdk.R;
import com.valsaro.minebex.debugdevelopsdk.debugdevelop.view.DebugDevelopView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugDevelopManagerTest {

    /**
     * A bare BaseActivity subclass, so the overlay has a page whose getActivityDebugInfo it can
     * show.
     */
    public static class Page extends BaseActivity {
    }

    private Application app;

    @Before
    public void setUp() {
        // What the app's start (ProcessTasks) sets up; until MineBexApp is the test application, the test does.
        app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        Analyser.getInstance().init(app, new CompatAnalyseFactory());
        app.registerActivityLifecycleCallbacks(ActivityLifeCycle.getInstance());
        HBRouter.init();
        // The route as HBRouterMappingMine maps it (that table waits on other screens).
        HBRouter.map("bb/user/development", DevelopmentActivity.class, new HBExtraTypes(), false, "4.2.0", true, "", "");
    }

    /**
     * Scans only the decor view's direct children and returns null if no overlay was attached.
     */
    private static DebugDevelopView overlayOf(BaseActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof DebugDevelopView) {
                return (DebugDevelopView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theOverlayShowsThePageInfoAndOpensTheDeveloperScreen() {
        // Installed before the activity is built, so the overlay is added when that activity
        // starts.
        DebugDevelopManager.install(app);
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        DebugDevelopView overlay = overlayOf(page);
        assertNotNull(overlay);

        View panel = overlay.findViewById(R.id.operator_view);
        // Tapping the floating view opens the operator panel.
        overlay.findViewById(R.id.float_view).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        overlay.findViewById(R.id.tv_get_activity_info).performClick();
        TextView info = overlay.findViewById(R.id.tv_activity_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        // The info shown must equal the page's own debug info text.
        assertEquals(page.getActivityDebugInfo(), info.getText().toString());

        // Clears earlier starts, so the next one read is the one from this click.
        shadowOf(app).clearNextStartedActivities();
        overlay.findViewById(R.id.tv_to_development_activity).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DevelopmentActivity.class.getName(), started.getComponent().getClassName());
        // The developer screen is opened with this value in the "psd" extra.
        assertEquals("DEVELOPMENT_PASSWORD", started.getStringExtra("psd"));
        // The panel closes once the developer screen is launched.
        assertEquals(View.GONE, panel.getVisibility());
    }
}
