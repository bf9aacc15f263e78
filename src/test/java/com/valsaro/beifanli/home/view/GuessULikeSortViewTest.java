/*
 * Builds the sort view directly on the Robolectric application and taps its price and combined
 * columns. Every listener callback is recorded as a type/order pair, and after each tap the test
 * checks the view's state, the end drawable that marks an order, and how many callbacks arrived.
 */
package com.valsaro.beifanli.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.valsaro.beifanli.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The sort bar of the sub-category and guess-you-like lists: a tap on a column sorts by it
 * descending, a second tap flips the order, and "combined" has no order and is not re-sent.
 */
@RunWith(RobolectricTestRunner.class)
public class GuessULikeSortViewTest {

    @Test
    public void tapsSortByColumnAndFlipOrder() {
        GuessULikeSortView view = new GuessULikeSortView(RuntimeEnvironment.getApplication());
        List<int[]> changes = new ArrayList<>();
        // Each callback adds one pair, so the list's size counts callbacks.
        view.setOnClickSortListener((type, order) -> changes.add(new int[]{type, order}));
        TextView price = view.findViewById(R.id.tvPrice);

        price.performClick();
        assertEquals(GuessULikeSortView.SORT_TYPE_PRICE, view.getSortType());
        assertEquals(GuessULikeSortView.SORT_ORDER_DES, view.getSortOrder());
        // Index 2 of getCompoundDrawables is the end drawable; its presence marks a column sorted
        // in one direction.
        assertNotNull(price.getCompoundDrawables()[2]);

        price.performClick();
        assertEquals(GuessULikeSortView.SORT_ORDER_ASC, view.getSortOrder());

        TextView combine = view.findViewById(R.id.tvCombine);
        combine.performClick();
        assertEquals(GuessULikeSortView.SORT_TYPE_COMBINE, view.getSortType());
        assertEquals(GuessULikeSortView.SORT_ORDER_UNSET, view.getSortOrder());
        // Combined shows no end drawable, since it has no order.
        assertNull(combine.getCompoundDrawables()[2]);

        // Taps so far are price, price and combined, making three callbacks; a second combined tap
        // must not add a fourth, and entry 2 is the combined one.
        combine.performClick();
        assertEquals(3, changes.size());
        assertEquals(GuessULikeSortView.SORT_TYPE_COMBINE, changes.get(2)[0]);
    }
}
