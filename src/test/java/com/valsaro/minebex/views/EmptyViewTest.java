/*
 * Checks EmptyView's loading, failed and empty states on a view built in a bare activity, reading
 * each child's visibility and text after a reset. One click listener records whether a tap came
 * from the view itself or from its button. That record shows which of the two gets the listener in
 * each state.
 */
package com.valsaro.minebex.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valsaro.minebex.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmptyViewTest {

    private Activity activity;
    private EmptyView emptyView;
    private final List<String> clicks = new ArrayList<>();
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags each tap by its source so the order of listener calls can be asserted.
            clicks.add(v == emptyView ? "view" : "button");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        emptyView = new EmptyView(activity);
    }

    @Test
    public void failedStateShowsTheStubTextsAndARetryButton() {
        // In the fetching state the loading indicator shows and the old content is hidden.
        emptyView.resetAsFetching();
        assertEquals(View.VISIBLE, emptyView.findViewById(R.id.empty_loading).getVisibility());
        assertEquals(View.GONE, emptyView.findViewById(R.id.empty_old_content).getVisibility());

        emptyView.resetAsFailed(listener);
        assertEquals(View.GONE, emptyView.findViewById(R.id.empty_loading).getVisibility());
        assertEquals("连接失败", ((TextView) emptyView.findViewById(R.id.tv_empty)).getText().toString());
        // The sub-text comes from the load_failed_stub string resource, so this compares against
        // the resource rather than a literal.
        assertEquals(activity.getString(R.string.load_failed_stub),
                ((TextView) emptyView.findViewById(R.id.tv_empty_sub)).getText().toString());
        Button retry = emptyView.findViewById(R.id.btn_empty);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        emptyView.performClick();
        // In the failed state, taps on the retry button and on the view itself both reach the
        // listener.
        assertEquals("[button, view]", clicks.toString());
    }

    @Test
    public void emptyStateWithoutButtonHandsTapsToTheView() {
        // With no sub-text and no button text, both of those children are hidden and only the
        // title shows.
        emptyView.resetAsEmpty("暂无订单", null, null, listener);
        assertEquals(View.GONE, emptyView.findViewById(R.id.btn_empty).getVisibility());
        assertEquals(View.GONE, emptyView.findViewById(R.id.tv_empty_sub).getVisibility());
        assertEquals("暂无订单", ((TextView) emptyView.findViewById(R.id.tv_empty)).getText().toString());
        emptyView.performClick();
        assertEquals("[view]", clicks.toString());

        // A button text takes the listener away from the view.
        emptyView.resetAsEmpty("暂无订单", null, "去逛逛", listener);
        // With a button text set, this tap on the view records nothing and only the button's tap
        // reaches the listener.
        emptyView.performClick();
        emptyView.findViewById(R.id.btn_empty).performClick();
        assertEquals("[view, button]", clicks.toString());
    }
}
