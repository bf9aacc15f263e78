/*
 * Tests for how ActivityStackManager closes pages, on pages built with Robolectric after init has
 * given the manager the application. Pages are opened one after another, so each later page sits
 * above the earlier ones. finishActivityAndBelow is called on one page and the tests check which
 * pages are finishing; a page flagged with setIsCursor stops the closing. A third test checks a
 * page type that allows only one instance of itself.
 */
package com.valsaro.minebex.actmgr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.minebex.common.analyse.Analyser;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.activity.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackManagerTest {

    /** A page that the hybrid markPage action can flag as the place where closeToMarkPage stops. */
    public static class Page extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }

    /** A page that keeps one instance of itself open. */
    public static class UniquePage extends BaseActivity {
        @Override
        protected boolean isFinishTwoAndMoreSameActivity() {
            return true;
        }
    }

    @Before
    public void setUp() {
        AppGlobals.application = RuntimeEnvironment.getApplication();
        Analyser.getInstance().init(AppGlobals.application, new CompatAnalyseFactory());
        // Runs before any page is opened, so every page the test opens is tracked.
        ActivityStackManager.init(RuntimeEnvironment.getApplication());
    }

    private static Page open() {
        return Robolectric.buildActivity(Page.class).setup().get();
    }

    @Test
    public void closingFromTheTopFinishesEveryPageDownToTheMarkedOne() {
        Page home = open();
        Page marked = open();
        // Flags this page as the stop point for closing.
        marked.setIsCursor(true);
        Page list = open();
        Page detail = open();
        // A plain Activity, not a BaseActivity, on top of the stack; it is closed too, and closing
        // stops at the flagged page.
        Activity web = Robolectric.buildActivity(Activity.class).setup().get();

        ActivityStackManager.finishActivityAndBelow(web);

        assertTrue(web.isFinishing());
        assertTrue(detail.isFinishing());
        assertTrue(list.isFinishing());
        // The flagged page and every page below it stay open.
        assertFalse(marked.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void withoutAMarkTheGivenPageAndAllBelowItCloseButNotThoseAbove() {
        Page list = open();
        Page detail = open();
        Page above = open();

        // Called on a middle page; the page opened above it is left alone.
        ActivityStackManager.finishActivityAndBelow(detail);

        assertTrue(detail.isFinishing());
        assertTrue(list.isFinishing());
        assertFalse(above.isFinishing());
    }

    @Test
    public void aPageThatKeepsOneInstanceFinishesTheOlderOneWhenOpenedAgain() {
        ActivityController<UniquePage> first = Robolectric.buildActivity(UniquePage.class).setup();
        ActivityController<UniquePage> second = Robolectric.buildActivity(UniquePage.class).setup();

        // The older instance is finishing as soon as the second one has been set up.
        assertTrue(first.get().isFinishing());
        assertFalse(second.get().isFinishing());
        // Both lifecycles are ended so that no page of this type stays open after the test.
        first.pause().stop().destroy();
        second.pause().stop().destroy();
    }
}
