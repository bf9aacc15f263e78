package com.valsaro.minebex.frame.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.beifanli.home.adapter.ProductImgDetailAdapter;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.CompletedFooter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A paged list as the home and detail screens wire it: the adapter asks for pages at the list's end. */
@RunWith(RobolectricTestRunner.class)
public class PageRecyclerViewAdapterTest {

    private Activity activity;
    private PullToRefreshRecyclerView refreshView;
    private RecyclerView list;
    private ProductImgDetailAdapter adapter;
    private int pagesAsked;
    private boolean canLoadMore = true;

    @Before
    public void setUp() {
        AppGlobals.application = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        refreshView = new PullToRefreshRecyclerView(activity);
        activity.setContentView(refreshView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        list = refreshView.getRefreshableView();
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The pictures load nothing here: each row gets a height so that ten rows outgrow the list.
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 100);
            }
        });
        List<String> pictures = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            pictures.add("");
        }
        adapter = new ProductImgDetailAdapter(activity, pictures);
        list.setAdapter(adapter);
        adapter.attachRecyclerView(list);
        adapter.setOnLoadMoreHelper(new AutoLoadMoreListView.OnLoadMoreHelper() {
            @Override
            public void onLoadMore() {
                pagesAsked++;
            }

            @Override
            public boolean canLoadMore() {
                return canLoadMore;
            }
        });
        adapter.setCompletedFooterListener(new CompletedFooter.CompletedFooterListener() {
            @Override
            public boolean hasFooterContent() {
                return true;
            }

            @Override
            public View createFooterView(Context context, ViewGroup parent) {
                TextView footer = new TextView(context);
                footer.setText("已经到底啦");
                return footer;
            }
        });
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> view) {
                adapter.resetLoadMoreState();
            }
        });
        layout();
    }

    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        refreshView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        refreshView.layout(0, 0, 480, 600);
    }

    private void scrollToEnd() {
        list.scrollBy(0, 100000);
        layout();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOnceThenShowsTheEndFooter() {
        assertFalse(adapter.hasFooter());
        scrollToEnd();
        assertEquals(1, pagesAsked);
        assertTrue(adapter.hasFooter());
        int rows = adapter.getItemCount();
        scrollToEnd();
        assertEquals("no second request while a page is loading", 1, pagesAsked);

        adapter.addAll(Arrays.asList("", "", ""));
        adapter.onLoadMoreCompleted();
        assertFalse(adapter.hasFooter());
        assertEquals(rows - 1 + 3, adapter.getItemCount());
        scrollToEnd();
        assertEquals(2, pagesAsked);

        canLoadMore = false;
        adapter.onLoadMoreCompleted();
        scrollToEnd();
        assertEquals(2, pagesAsked);
        assertTrue(adapter.hasFooter());
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
        assertNotNull(last);
        assertEquals("已经到底啦", ((TextView) ((ViewGroup) last.itemView).getChildAt(0)).getText().toString());
    }

    @Test
    public void aFailedPageOffersARetryAndARefreshStartsOver() {
        scrollToEnd();
        adapter.onLoadMoreFailed();
        scrollToEnd();
        RecyclerView.ViewHolder retry = list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
        assertNotNull(retry);
        assertEquals("a failed page waits for a tap", 1, pagesAsked);
        ((ViewGroup) retry.itemView).getChildAt(0).performClick();
        assertEquals(2, pagesAsked);

        refreshView.setRefreshing();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adapter.hasFooter());
        refreshView.onRefreshComplete();
        list.scrollToPosition(0);
        layout();
        scrollToEnd();
        assertEquals(3, pagesAsked);
    }
}
