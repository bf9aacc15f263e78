/*
 * Checks how HBDefautCellAdapter sends list items to cells inside a real RecyclerView laid out at
 * 720×1280 under Robolectric. Items that implement HBCellModel carry a key from getCellKey, and
 * registerCell maps keys to HBCellProvider instances. registerDefaultCell supplies the provider
 * for items with no key or with a key nobody registered. Each textCell provider creates a TextView
 * cell whose bindData writes its prefix, the item's text and the delegate's item position, so one
 * string per row shows which provider bound which item at which index.
 */
package com.valsaro.minebex.hbcell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.minebex.hbcell.register.HBCellModel;
import com.valsaro.minebex.hbcell.register.HBCellProvider;
import com.valsaro.minebex.hbcell.register.HBDefautCellAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A cell list as a screen registers it: each item goes to the cell of its key, others to the default cell. */
@RunWith(RobolectricTestRunner.class)
public class HBCellListTest {

    /**
     * Test item with a chosen key. Its text is what the bound cell prints, kept apart from the key
     * so the output shows that the item was bound and not just routed.
     */
    static class Keyed implements HBCellModel {
        final String key;
        final String text;

        Keyed(String key, String text) {
            this.key = key;
            this.text = text;
        }

        @Override
        public String getCellKey() {
            return key;
        }
    }

    /** A cell showing its prefix and the item it is bound to. */
    static HBCellProvider textCell(final String prefix) {
        // Each call returns a new provider and each createCell call returns a new cell, so rows do
        // not share cell state.
        return new HBCellProvider() {
            @Override
            public HBCell createCell() {
                return new HBCell<Object>() {
                    @Override
                    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
                        return new TextView(parent.getContext());
                    }

                    // Plain strings print as themselves through string concatenation, and Keyed
                    // items print their text. The @position suffix comes from
                    // getDelegate().getItemPosition(), so binding must happen after the delegate
                    // knows its row. For the string "plain" at index 1 under prefix D: the row
                    // reads D:plain@1.
                    @Override
                    public void bindData(Object data) {
                        ((TextView) view).setText(prefix + (data instanceof Keyed ? ((Keyed) data).text : data)
                                + "@" + getDelegate().getItemPosition());
                    }
                };
            }
        };
    }

    @Test
    public void itemsBindIntoTheCellsOfTheirKeys() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> items = new ArrayList<Object>(Arrays.asList(new Keyed("title", "Deals"), "plain", new Keyed("goods", "Tea")));
        HBDefautCellAdapter<Object> adapter = new HBDefautCellAdapter<>(activity, items);
        adapter.registerCell("title", textCell("T:"));
        adapter.registerCell("goods", textCell("G:"));
        adapter.registerDefaultCell(textCell("D:"));

        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        // Measuring and laying out by hand makes the RecyclerView create and bind its rows now.
        // Without it getChildCount stays 0 and the loop below collects nothing.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 720, 1280);

        List<String> shown = new ArrayList<>();
        // LinearLayoutManager stacks rows top to bottom, so the collected order matches adapter
        // order.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof TextView) {
                shown.add(((TextView) child).getText().toString());
            }
        }
        assertEquals(Arrays.asList("T:Deals@0", "D:plain@1", "G:Tea@2"), shown);
        // The title and goods items come from different providers, so they must get different view
        // types. Otherwise the RecyclerView could recycle one cell's view for the other cell's
        // item.
        assertTrue(adapter.getBaseItemViewType(0) != adapter.getBaseItemViewType(2));
    }

    @Test
    public void anItemWithAnUnregisteredKeyGoesToTheDefaultCell() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No cell is registered for the banner key, so the second item must fall back to the
        // default provider.
        List<Object> items = new ArrayList<Object>(Arrays.asList(new Keyed("title", "Deals"), new Keyed("banner", "New")));
        HBDefautCellAdapter<Object> adapter = new HBDefautCellAdapter<>(activity, items);
        adapter.registerCell("title", textCell("T:"));
        adapter.registerDefaultCell(textCell("D:"));

        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 720, 1280);

        // Child 1 is the banner item. D:New@1 shows that the default cell printed the Keyed item's
        // text, not its key.
        assertEquals("D:New@1", ((TextView) recyclerView.getChildAt(1)).getText().toString());
    }
}
