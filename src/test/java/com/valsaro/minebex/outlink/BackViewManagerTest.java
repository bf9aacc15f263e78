/*
 * Exercises the back bar that BackViewManager adds to a resumed activity's window, found by its
 * view tag. Each test configures it with BackViewBuilder, adds state 1 and calls onActivityResume.
 * tearDown calls release so the singleton's state does not carry into the next test.
 */
package com.valsaro.minebex.outlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.minebex.common.analyse.Analyser;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackViewManagerTest {
    /**
     * Tag carried by the bar's view; backView searches the decor view for it and gets null when no
     * bar is attached.
     */
    private static final String TAG = "com.valsaro.minebex.promotion.BackView";

    @Before
    public void setUp() {
        // the app's start sets up analytics, which the bar's clicks report to
        Analyser.getInstance().init(RuntimeEnvironment.getApplication(), new CompatAnalyseFactory());
    }

    @After
    public void tearDown() {
        BackViewManager.release();
    }

    private View backView(Activity activity) {
        return activity.getWindow().getDecorView().findViewWithTag(TAG);
    }

    @Test
    public void theBarShowsOnResumeGoesBackToThePartnerAndStaysClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new BackViewManager.BackViewBuilder().setUrl("partner://home").setTitle("返回合作方").apply();
        // With state 1 alone and the builder applied, resume adds the bar.
        BackViewManager.getInstance().addState(1);
        BackViewManager.getInstance().onActivityResume(activity);

        View bar = backView(activity);
        assertNotNull(bar);
        TextView title = bar.findViewById(com.valsaro.minebex.base.R.id.tv_back);
        assertEquals("返回合作方", title.getText().toString());

        // Tapping the title starts an ACTION_VIEW intent whose data is the URL given to the
        // builder.
        title.performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, back.getAction());
        assertEquals("partner://home", back.getDataString());

        bar.findViewById(com.valsaro.minebex.base.R.id.iv_close).performClick();
        assertNull(backView(activity));
        // After closing, a later resume must not add the bar again.
        BackViewManager.getInstance().onActivityResume(activity);
        assertNull(backView(activity));
    }

    @Test
    public void tappingBackWithNoUrlSetOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // setUrl is never called here, so the builder holds no URL.
        new BackViewManager.BackViewBuilder().setTitle("返回合作方").apply();
        BackViewManager.getInstance().addState(1);
        BackViewManager.getInstance().onActivityResume(activity);

        backView(activity).findViewById(com.valsaro.minebex.base.R.id.tv_back).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aBlockedBarIsNeverAdded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Adding state 4 alongside state 1 keeps the bar out on resume.
        BackViewManager.getInstance().addState(1);
        BackViewManager.getInstance().addState(4);
        BackViewManager.getInstance().onActivityResume(activity);
        assertNull(backView(activity));
    }
}
