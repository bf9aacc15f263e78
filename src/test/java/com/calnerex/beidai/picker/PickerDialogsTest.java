/*
 * Robolectric tests for SelectorDialog and TimePickerDialog, each shown on a plain activity. Each
 * test fills the dialog's data, then clicks finish or cancel. The values handed to the listener
 * are copied into a list or array and checked. The item helper builds SelectData.Item rows for the
 * selector's columns.
 */
package com.calnerex.beidai.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.calnerex.beidai.megvii.R;
import com.calnerex.beidai.picker.model.SelectData;
import com.calnerex.beidai.picker.view.WheelPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The Beidai wheel pickers: the selector and the date picker. */
@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {

    private static SelectData.Item item(String title, Object value) {
        SelectData.Item item = new SelectData.Item();
        item.title = title;
        item.value = value;
        return item;
    }

    @Test
    public void selectorPreselectsAndReportsTheValuesOfEachShownWheel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectData data = new SelectData();
        data.title = "借款期限";
        data.cols = new ArrayList<>();
        // The first column's values are Integers and the second's are Strings; the listener must
        // return them with those types.
        data.cols.add(Arrays.asList(item("3个月", 3), item("6个月", 6)));
        data.cols.add(Arrays.asList(item("等额本息", "a"), item("先息后本", "b")));
        // The selection is given as strings, yet the left wheel lands on "6个月" at index 1, so a
        // match does not need equal types.
        data.selectedValue = Arrays.<Object>asList("6", "b");
        final List<Object> got = new ArrayList<>();
        SelectorDialog dialog = new SelectorDialog(activity, data);
        dialog.setOnSelectListener((success, values) -> {
            assertTrue(success);
            got.addAll(values);
        });
        // A dialog's views exist only once its content is set, which has happened by the time show
        // returns, so findViewById is called after show.
        dialog.show();
        WheelPicker left = dialog.findViewById(R.id.wheel_left);
        WheelPicker center = dialog.findViewById(R.id.wheel_center);
        assertEquals(1, left.getCurrentItemPosition());
        assertEquals(1, center.getCurrentItemPosition());
        // Only two columns are given, so the third wheel is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.wheel_right).getVisibility());
        // Left moves to "3个月" and center stays on "先息后本", so finish reports [3, "b"].
        left.setSelectedItemPosition(0);
        dialog.findViewById(R.id.tv_finish).performClick();
        assertEquals(Arrays.<Object>asList(3, "b"), got);
    }

    @Test
    public void selectorCancelReportsNoValues() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectData data = new SelectData();
        data.cols = new ArrayList<>();
        data.cols.add(Arrays.asList(item("a", "a")));
        // Starts true, so a false afterwards proves that cancel reported failure.
        final boolean[] result = {true};
        SelectorDialog dialog = new SelectorDialog(activity, data);
        dialog.setOnSelectListener((success, values) -> result[0] = success);
        dialog.show();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(result[0]);
    }

    @Test
    public void datePickerReportsTheDateWithinItsRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] got = new int[4];
        TimePickerDialog dialog = new TimePickerDialog(activity);
        dialog.show();
        Calendar start = Calendar.getInstance();
        start.set(2020, Calendar.JANUARY, 10);
        Calendar end = Calendar.getInstance();
        end.set(2021, Calendar.DECEMBER, 31);
        Calendar current = Calendar.getInstance();
        // Calendar.MAY is 4, yet the dialog reports month 5, so reported months count from 1.
        current.set(2020, Calendar.MAY, 17);
        dialog.setPickerData(new boolean[]{true, true, true}, start, end, current);
        dialog.setOnSelectListener((success, year, month, day) -> {
            got[0] = success ? 1 : 0;
            got[1] = year;
            got[2] = month;
            got[3] = day;
        });
        // No wheel is moved, so finish reports the current date 2020-05-17, which lies inside
        // 2020-01-10 .. 2021-12-31.
        dialog.findViewById(R.id.tv_finish).performClick();
        assertEquals(1, got[0]);
        assertEquals(2020, got[1]);
        assertEquals(5, got[2]);
        assertEquals(17, got[3]);
    }

    @Test
    public void datePickerBeforeTheRangeStartsAtItsFirstDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] got = new int[3];
        TimePickerDialog dialog = new TimePickerDialog(activity);
        dialog.show();
        Calendar start = Calendar.getInstance();
        start.set(2020, Calendar.JANUARY, 10);
        Calendar end = Calendar.getInstance();
        end.set(2021, Calendar.DECEMBER, 31);
        Calendar current = Calendar.getInstance();
        // 2019-05-17 is before the start, so the picker falls back to the first day, 2020-01-10,
        // reported as 2020, 1, 10.
        current.set(2019, Calendar.MAY, 17);
        dialog.setPickerData(new boolean[]{true, true, true}, start, end, current);
        dialog.setOnSelectListener((success, year, month, day) -> {
            got[0] = year;
            got[1] = month;
            got[2] = day;
        });
        dialog.findViewById(R.id.tv_finish).performClick();
        assertEquals(2020, got[0]);
        assertEquals(1, got[1]);
        assertEquals(10, got[2]);
    }
}
