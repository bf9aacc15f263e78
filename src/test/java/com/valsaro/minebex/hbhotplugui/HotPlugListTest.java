/*
 * Builds one HotPlugUI in setUp with a PassThroughComposer and an indexer that maps three cell
 * classes to holder factories or providers, then exercises both list adapters on it.
 * CellListAdapter is driven through getView, as a ListView would call it. Those tests check that
 * the bundle divider's colour reaches its view, that an ItemCell gets an ItemDividerLineHolder
 * tag, and that a cell class the indexer lacks posts a close event on the default EventBus.
 * HBHotPlugRecyclerAdapter is driven by a laid-out RecyclerView, to check that a HotPlugAutumnCell
 * parsed from JSON binds through AutumnCellProvider.
 */
package com.valsaro.minebex.hbhotplugui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.hbhotplugui.adapter.CellListAdapter;
import com.valsaro.minebex.hbhotplugui.adapter.HBHotPlugRecyclerAdapter;
import com.valsaro.minebex.hbhotplugui.cell.BundleDividerLineCell;
import com.valsaro.minebex.hbhotplugui.cell.HotPlugAutumnCell;
import com.valsaro.minebex.hbhotplugui.cell.ItemCell;
import com.valsaro.minebex.hbhotplugui.event.HotPlugEvents;
import com.valsaro.minebex.hbhotplugui.service.IViewTypeIndexerInitiator;
import com.valsaro.minebex.hbhotplugui.service.composer.PassThroughComposer;
import com.valsaro.minebex.hbhotplugui.viewholder.BundleDividerLineHolder;
import com.valsaro.minebex.hbhotplugui.viewholder.ItemDividerLineHolder;
import com.valsaro.minebex.hbhotplugui.viewholder.ViewHolderProvider;
import com.valsaro.minebex.hbhotplugui.viewindexer.ViewTypeIndexer;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Hot-plug lists built on HotPlugUI: the cells its indexer knows bind into their views and holders. */
@RunWith(RobolectricTestRunner.class)
public class HotPlugListTest {
    /**
     * Rebuilt before each test, so indexer registrations from one test do not carry over into
     * another.
     */
    private Activity activity;
    /**
     * Parent passed to getView. It is not attached to the activity's window.
     */
    private FrameLayout parent;
    private HotPlugUI hotPlugUI;

    /** Shows an Autumn cell's template name, as a host app's provider would. */
    static class AutumnCellProvider implements ViewHolderProvider<RecyclerView.ViewHolder, HotPlugAutumnCell> {
        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract. A bare
            // TextView is all that bindViewHolder needs.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        /**
         * Writes the template name and the adapter position, so the assertion can tell which cell
         * went to which row: order-card at row 0 reads order-card#0.
         */
        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder, HotPlugAutumnCell cell, int position) {
            ((TextView) holder.itemView).setText(cell.mTempleName + "#" + position);
        }
    }

    /**
     * Both the class and onEvent are public because EventBus finds subscriber methods by
     * reflection. The recorder keeps every CloseEvent posted while it is registered.
     */
    public static class CloseRecorder {
        final List<HotPlugEvents.CloseEvent> closed = new ArrayList<>();

        public void onEvent(HotPlugEvents.CloseEvent event) {
            closed.add(event);
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        hotPlugUI = new HotPlugUI.Builder()
                .setComposer(new PassThroughComposer())
                .setViewTypeIndexerInitiator(new IViewTypeIndexerInitiator() {
                    @Override
                    public void initIndexer(ViewTypeIndexer indexer) {
                        // Each registration ties a cell class to the object that creates and binds
                        // its view. A cell class left out here has no view at all.
                        indexer.register(BundleDividerLineCell.class, new BundleDividerLineHolder.BundleDividerLineHolderFactory());
                        indexer.register(ItemCell.class, new ItemDividerLineHolder.ItemDividerLineHolderFactory());
                        indexer.register(HotPlugAutumnCell.class, new AutumnCellProvider());
                    }
                }).build();
    }

    @Test
    public void cellListBindsEachCellIntoTheViewOfItsClass() {
        // 0xFFFF0000 is opaque red in ARGB, so the background colour can be compared exactly.
        CellListAdapter adapter = new CellListAdapter(hotPlugUI, Arrays.<ItemCell>asList(new BundleDividerLineCell(0xFFFF0000), new ItemCell()));

        // A null convertView makes the adapter build a new view for each row, so each view
        // reflects only its own cell.
        View bundle = adapter.getView(0, null, parent);
        View item = adapter.getView(1, null, parent);

        assertEquals(0xFFFF0000, ((ColorDrawable) bundle.findViewById(R.id.bundle_line).getBackground()).getColor());
        assertTrue(item.getTag() instanceof ItemDividerLineHolder);
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
    }

    @Test
    public void cellWithoutAViewAsksToCloseTheList() {
        CloseRecorder subscriber = new CloseRecorder();
        List<HotPlugEvents.CloseEvent> closed = subscriber.closed;
        EventBus.getDefault().register(subscriber);
        try {
            // An anonymous ItemCell subclass is a class the indexer never registered, and the test
            // expects getView to respond by asking for the list to close.
            ItemCell unknown = new ItemCell<Object>() { };
            new CellListAdapter(hotPlugUI, Arrays.asList(unknown)).getView(0, null, parent);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        // Exactly one event, with needClose true: one unknown cell must post one close request.
        assertEquals(1, closed.size());
        assertTrue(closed.get(0).needClose);
    }

    @Test
    public void recyclerListBindsCellsThroughTheirProviders() {
        // The JSON supplies the fields HotPlugAutumnCell reads. template_name ends up in
        // mTempleName, which the provider prints.
        HotPlugAutumnCell cell = new HotPlugAutumnCell(JsonParser.parseString(
                "{\"cell_id\":\"c1\",\"template_name\":\"order-card\",\"cell_data\":{\"n\":1}}").getAsJsonObject());
        HBHotPlugRecyclerAdapter adapter = new HBHotPlugRecyclerAdapter(activity, hotPlugUI);
        // The cells are wrapped in an ArrayList, so the adapter receives a mutable list.
        adapter.setItemCells(new ArrayList<ItemCell>(Arrays.<ItemCell>asList(cell)));
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        // Measuring and laying out by hand makes the RecyclerView create row 0 now, before
        // getChildAt reads it.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 720, 1280);

        assertEquals("order-card#0", ((TextView) recyclerView.getChildAt(0)).getText().toString());
    }
}
