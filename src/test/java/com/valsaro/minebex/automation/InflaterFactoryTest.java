/*
 * Checks that the app's Factory2 inflater factory creates each inflated view and gives every one
 * the single shared accessibility delegate. It also checks that a click on such a view reaches the
 * Analyser as event_click. setUp wires the Analyser listener into a shared list and builds a plain
 * activity whose inflater the tests use. inflater() installs the factory at most once. awaitEvent
 * then polls the list while idling the main looper, because a click report may arrive after
 * performClick returns.
 */
package com.valsaro.minebex.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minebex.common.analyse.Analyser;
import com.minebex.common.analyse.AnalyzerListener;
import com.valsaro.beifanli.R;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.model2.MineBexBaseModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's inflater factory creates each view of a layout, short framework names and qualified
 * ones alike, and tags it with the shared accessibility delegate; a click on a tagged view with an
 * id is then reported as event_click named after the id, with what was bound to the view.
 */
@RunWith(RobolectricTestRunner.class)
public class InflaterFactoryTest {

    /**
     * Thread-safe for iteration while the listener adds to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        AppGlobals.application = RuntimeEnvironment.getApplication();
        // as the app's start (ProcessTasks) does
        Analyser.getInstance().init(RuntimeEnvironment.getApplication(), new CompatAnalyseFactory());
        Analyser.getInstance().setListener(new AnalyzerListener() {
            @Override
            public void onEventReport(String event) {
                events.add(event);
            }
        });
        // A bare Activity gives a themed context for LayoutInflater.from.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * LayoutInflater throws if a Factory2 is set twice on the same inflater. The instanceof check
     * keeps a repeated call from failing.
     */
    private LayoutInflater inflater() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (!(inflater.getFactory2() instanceof ValsaroApplictionInflaterFactory)) {
            inflater.setFactory2(new ValsaroApplictionInflaterFactory(inflater));
        }
        return inflater;
    }

    /**
     * Same polling as in the page tests, fixed to event_click reports. It returns null after 10 s
     * with no match.
     */
    private String awaitEvent(String part) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String e : events) {
                if (e.startsWith("event_click:") && e.contains(part)) {
                    return e;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void everyInflatedViewIsTaggedAndAClickIsReportedByItsId() throws Exception {
        // Inflating through the factory should pass every view, including the root, through it.
        ViewGroup root = (ViewGroup) inflater().inflate(R.layout.notification_remote_layout, null);
        // One delegate instance is shared, so assertSame on each view proves the factory tagged
        // it.
        View.AccessibilityDelegate tag = AccessibilityDelegateManager.getAccessibilityDelegate();
        assertSame(tag, root.getAccessibilityDelegate());
        TextView title = root.findViewById(R.id.title);
        assertSame(tag, title.getAccessibilityDelegate());
        assertSame(tag, root.findViewById(R.id.image).getAccessibilityDelegate());

        // The bound model supplies "3021" under the name "iid", which the click report is expected
        // to carry as "iid":"3021".
        ViewBindHelper.bindItemClick(title, new MineBexBaseModel() {
            @Override
            public String analyseId() {
                return "3021";
            }

            @Override
            public String analyseIdName() {
                return "iid";
            }
        });
        // performClick returns true only when a listener ran, so an empty listener is needed for
        // the assertion.
        title.setOnClickListener(v -> { });
        assertTrue(title.performClick());
        // e_name is the view's id name, which is "title" here.
        String click = awaitEvent("\"e_name\":\"title\"");
        assertNotNull(events.toString(), click);
        assertTrue(click, click.contains("\"iid\":\"3021\""));
    }

    @Test
    public void aQualifiedViewNameIsCreatedAndAViewWithoutIdReportsNothing() throws Exception {
        LayoutInflater inflater = inflater();
        // Calls the factory directly with a fully qualified class name and no parent, to cover the
        // path that short framework names skip.
        View view = inflater.getFactory2().onCreateView(null, "android.widget.FrameLayout", activity, null);
        assertEquals(android.widget.FrameLayout.class, view.getClass());
        assertSame(AccessibilityDelegateManager.getAccessibilityDelegate(), view.getAccessibilityDelegate());

        // This view has no id, so its click must produce no report.
        view.setOnClickListener(v -> { });
        view.performClick();
        // Roughly 200 ms of idling, in which a report would have arrived.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events.toString(), events.isEmpty());
    }
}
