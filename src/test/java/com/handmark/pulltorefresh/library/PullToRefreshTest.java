/*
 * Robolectric test of a PullToRefreshRecyclerView laid out at 480x800 inside an activity. A drag
 * made of synthetic touch events triggers the refresh. The main looper is then idled so the scroll
 * animations finish. The test checks the listener call, the state, the scroll offset and the
 * header's label while refreshing and after onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <V extends View> V show(V view) {
        // Measuring and laying out by hand at exactly 480x800 gives the views real sizes at once,
        // so touch handling and header sizes work without waiting for a layout pass.
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    /**
     * A finger goes down at y=fromY and moves in steps to toY, then lifts.
     */
    private static void drag(View view, float fromY, float toY) {
        // Every event shares down time t; moves are 10 ms apart and the lift comes at t+200.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // For drag(ptr, 100, 500) the ten moves go 140, 180, … 500, 40 px each.
            float y = fromY + (toY - fromY) * i / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullingDownPastTheHeaderRefreshesUntilComplete() {
        PullToRefreshRecyclerView ptr = show(new PullToRefreshRecyclerView(activity));
        final List<String> calls = new ArrayList<>();
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                calls.add("refresh");
            }
        });

        // A 400 px pull downwards from y=100.
        drag(ptr, 100, 500);

        // One long pull gives exactly one onRefresh call.
        assertEquals(1, calls.size());
        assertTrue(ptr.isRefreshing());
        assertEquals(PullToRefreshBase.State.REFRESHING, ptr.getState());
        // The header stays uncovered while refreshing and shows the refreshing label.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // A negative scroll equal to the header's content size means the whole header is pulled
        // into view.
        assertEquals(-ptr.getHeaderLayout().getContentSize(), ptr.getScrollY());
        assertEquals(activity.getString(com.valsaro.minebex.base.R.string.ptr_refreshing), headerLabel(ptr));

        ptr.onRefreshComplete();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(ptr.isRefreshing());
        // After completion the view scrolls back to 0 and the label returns to the pull-down text.
        assertEquals(0, ptr.getScrollY());
        assertEquals(activity.getString(com.valsaro.minebex.base.R.string.ptr_pull_down), headerLabel(ptr));
    }

    private static CharSequence headerLabel(PullToRefreshBase<?> ptr) {
        // Assumes the header's first child is a ViewGroup whose second child is the label
        // TextView; a different header layout breaks this lookup.
        ViewGroup inner = (ViewGroup) ptr.getHeaderLayout().getChildAt(0);
        return ((TextView) inner.getChildAt(1)).getText();
    }
}
