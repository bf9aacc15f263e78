/*
 * Checks BackToTopButton against a PullToRefreshRecyclerView laid out at a fixed 480×600 in a bare
 * activity. The rows have a fixed height, so each scroll offset maps to a known first visible row.
 * After every scroll the test idles the main looper and re-lays out the root by hand so the
 * button's listener sees the new position. Show, hide and top events are gathered in one list, so
 * each test can assert their order.
 */
package com.valsaro.minebex.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.minebex.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackToTopButtonTest {

    private PullToRefreshRecyclerView refreshView;
    private RecyclerView list;
    private BackToTopButton button;
    private LinearLayoutManager layoutManager;
    /**
     * Gets "show", "hide" and "top" in the order the button reports them.
     */
    private final List<String> calls = new ArrayList<>();

    /** Thirty rows of 100 px whose item ids count from 1. */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Rows() {
            // Stable ids make RecyclerView use getItemId.
            setHasStableIds(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // Rows are 100 px high, so 600 px shows six rows and an 800 px scroll puts row 8
            // first.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("商品 " + position);
        }

        @Override
        public long getItemId(int position) {
            return position + 1;
        }

        @Override
        public int getItemCount() {
            return 30;
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        refreshView = new PullToRefreshRecyclerView(activity);
        // The list's size sets the visible window that the row counts rely on.
        root.addView(refreshView, new FrameLayout.LayoutParams(480, 600));
        button = new BackToTopButton(activity);
        root.addView(button, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        list = refreshView.getRefreshableView();
        layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new Rows());
        button.setOnShowListener(new BackToTopButton.OnShowListener() {
            @Override
            public void onShow() {
                calls.add("show");
            }

            @Override
            public void onHide() {
                calls.add("hide");
            }
        });
        button.setOnBackTopListener(new BackToTopButton.OnBackTopListener() {
            @Override
            public void onTop() {
                calls.add("top");
            }
        });
        // The first pass lays out the rows so later scrollBy calls have children to move.
        layout();
    }

    /**
     * Runs any posted work, then measures and lays out the root at the same fixed 480×600, so
     * scrolled rows are placed before visibility is read.
     */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        View root = (View) refreshView.getParent();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 600);
    }

    @Test
    public void showsPastTheGivenRowAndTakesTheListBackToTheTop() {
        // Row 5 is the threshold; the button stays hidden while the first visible row is below it.
        button.setBackToTop(refreshView, 5);
        View backTop = button.findViewById(R.id.img_back_top);
        list.scrollBy(0, 300);
        layout();
        // 300 px puts row 3 first, still below 5.
        assertEquals(View.GONE, backTop.getVisibility());

        list.scrollBy(0, 500);
        layout();
        // 300 + 500 = 800 px puts row 8 first, past the threshold.
        assertEquals(8, layoutManager.findFirstVisibleItemPosition());
        assertEquals(View.VISIBLE, backTop.getVisibility());

        backTop.performClick();
        layout();
        assertEquals(0, layoutManager.findFirstVisibleItemPosition());
        assertEquals(View.GONE, backTop.getVisibility());
        // The events arrive in this order: the button shows, the click reports top, then it hides
        // at the top.
        assertEquals("[show, top, hide]", calls.toString());
    }

    @Test
    public void numberModeCountsTheItemsSeenAgainstTheTotal() {
        // Shows from row 3 and counts against a total of 20 items.
        button.setBackToTopShowNum(refreshView, 3, 20);
        View backTop = button.findViewById(R.id.img_back_top);
        list.scrollBy(0, 500);
        layout();
        assertEquals(View.VISIBLE, backTop.getVisibility());
        // At 500 px the first visible row is 5, and the count reads 6.
        assertEquals("6", ((TextView) button.findViewById(R.id.top_num)).getText().toString());
        assertEquals("20", ((TextView) button.findViewById(R.id.botton_num)).getText().toString());
        assertEquals(View.VISIBLE, button.findViewById(R.id.img_back_top_num).getVisibility());

        // Past the total only the icon shows.
        list.scrollBy(0, 2000);
        layout();
        assertTrue(layoutManager.findFirstVisibleItemPosition() >= 20);
        assertEquals(View.GONE, button.findViewById(R.id.img_back_top_num).getVisibility());
        assertEquals(View.VISIBLE, button.findViewById(R.id.img_back_top_icon).getVisibility());

        // The hide happens in the click itself, with no layout pass before the check.
        button.invokeReallyPerformClick();
        assertEquals(View.GONE, backTop.getVisibility());
        assertEquals("[show, top, hide]", calls.toString());
    }

    @Test
    public void bothModesCanBeSetOnOneControl() {
        button.setBackToTop(refreshView, 5);
        button.setBackToTopShowNum(refreshView, 3, 20);
        list.scrollBy(0, 500);
        layout();
        // With both modes set, the icon's container shows once the list is past both thresholds.
        assertEquals(View.VISIBLE, ((View) button.findViewById(R.id.img_back_top_icon).getParent()).getVisibility());
        assertEquals("6", ((TextView) button.findViewById(R.id.top_num)).getText().toString());

        // A second control on the same list, set up in the opposite order, still takes the list
        // back to row 0 when clicked.
        BackToTopButton other = new BackToTopButton(list.getContext());
        other.setBackToTopShowNum(refreshView, 3, 20);
        other.setBackToTop(refreshView, 5);
        other.invokeReallyPerformClick();
        layout();
        assertEquals(0, layoutManager.findFirstVisibleItemPosition());
    }
}
