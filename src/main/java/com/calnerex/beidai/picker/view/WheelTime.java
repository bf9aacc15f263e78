/*
 * Three WheelPicker columns for year, month and day, each backed by a list of the integers its
 * rows show, kept in the same order as the labels. A selection cascades to the columns after it: a
 * new year rebuilds the months and then the days, a new month rebuilds the days, and each rebuild
 * keeps the previously chosen number where the new range allows. setData must run first, since the
 * rebuilds read the range bounds it stores. Columns hidden by type are still filled and still
 * read.
 */
package com.calnerex.beidai.picker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年、月、日三个滚轮组成的日期选择器。setData 给出显示哪几列（type：年、月、日）、可选范围和初始日期；
 * getSelectPosition(1/2/3) 取选中的年、月（1-12）、日。月、日的可选项随所选年月和范围变化。
 */
public class WheelTime extends LinearLayout implements WheelPicker.OnItemSelectedListener {

    private final WheelPicker yearPicker;
    private final WheelPicker monthPicker;
    private final WheelPicker dayPicker;
    private Calendar start;
    private Calendar end;
    /**
     * Index i of each list is the number shown by row i of the matching picker, which is how
     * getSelectPosition turns a row into a value.
     */
    private final List<Integer> years = new ArrayList<>();
    private final List<Integer> months = new ArrayList<>();
    private final List<Integer> days = new ArrayList<>();

    public WheelTime(Context context) {
        this(context, null);
    }

    public WheelTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = addPicker(context);
        monthPicker = addPicker(context);
        dayPicker = addPicker(context);
    }

    private WheelPicker addPicker(Context context) {
        WheelPicker picker = new WheelPicker(context);
        picker.setOnItemSelectedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * @param month 0-11，与 Calendar.MONTH 一致
     */
    public void setData(boolean[] type, Calendar start, Calendar end, int year, int month, int day) {
        // Keeps its own copies, so later changes to the caller's calendars do not move the range.
        this.start = (Calendar) start.clone();
        this.end = (Calendar) end.clone();
        // A type array shorter than three hides the remaining columns.
        yearPicker.setVisibility(type.length > 0 && type[0] ? View.VISIBLE : View.GONE);
        monthPicker.setVisibility(type.length > 1 && type[1] ? View.VISIBLE : View.GONE);
        dayPicker.setVisibility(type.length > 2 && type[2] ? View.VISIBLE : View.GONE);
        Calendar current = Calendar.getInstance();
        // Clears the time fields, so before and after compare with hour, minute and second at
        // zero.
        current.clear();
        current.set(year, month, day);
        // 初始日期不在范围内时取最近的一端
        if (current.before(this.start)) {
            current = this.start;
        } else if (current.after(this.end)) {
            current = this.end;
        }
        // Years must be filled first: refreshMonths reads the selected year, and refreshDays reads
        // both year and month back from the pickers.
        fill(yearPicker, years, this.start.get(Calendar.YEAR), this.end.get(Calendar.YEAR), "年", current.get(Calendar.YEAR));
        refreshMonths(current.get(Calendar.MONTH) + 1);
        refreshDays(current.get(Calendar.DAY_OF_MONTH));
    }

    private void refreshMonths(int selected) {
        int year = getSelectPosition(1);
        // Only the boundary years are cut short; every year in between offers months 1 to 12.
        int from = year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
        int to = year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
        fill(monthPicker, months, from, to, "月", selected);
    }

    private void refreshDays(int selected) {
        int year = getSelectPosition(1);
        int month = getSelectPosition(2);
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months are 0-based, hence month - 1; getActualMaximum then gives the length of
        // that month, so a leap-year February yields 29.
        c.set(year, month - 1, 1);
        int from = 1;
        int to = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Only the start month itself begins past day 1.
        if (year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) + 1) {
            from = start.get(Calendar.DAY_OF_MONTH);
        }
        if (year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH) + 1) {
            to = Math.min(to, end.get(Calendar.DAY_OF_MONTH));
        }
        fill(dayPicker, days, from, to, "日", selected);
    }

    private static void fill(WheelPicker picker, List<Integer> values, int from, int to, String unit, int selected) {
        values.clear();
        List<String> titles = new ArrayList<>();
        int position = 0;
        for (int v = from; v <= to; v++) {
            // Selects the last value not above selected, so with values 5 to 20: 12 gives row 7,
            // 31 gives row 15 (value 20), and 3 gives row 0 (value 5).
            if (v <= selected) {
                position = values.size();
            }
            values.add(v);
            titles.add(v + unit);
        }
        // setData first clamps the picker's old index to the new length, and then the computed row
        // replaces it; neither call notifies listeners, so a rebuild never recurses into
        // onItemSelected.
        picker.setData(titles);
        picker.setSelectedItemPosition(position);
    }

    /**
     * @param index 1 年，2 月（1-12），3 日；范围为空时为 0
     */
    public int getSelectPosition(int index) {
        // Any index other than 1 or 2 reads the day column.
        WheelPicker picker = index == 1 ? yearPicker : index == 2 ? monthPicker : dayPicker;
        List<Integer> values = index == 1 ? years : index == 2 ? months : days;
        int position = picker.getCurrentItemPosition();
        // An empty list, as from a range whose bounds are reversed, yields 0 instead of throwing.
        return position >= 0 && position < values.size() ? values.get(position) : 0;
    }

    @Override
    public void onItemSelected(WheelPicker picker, int position) {
        if (picker == yearPicker) {
            // The month number chosen before is passed on, so it stays if the new year's range
            // contains it; otherwise fill moves it to the nearest end. Days are rebuilt after the
            // months so that they use the new month.
            refreshMonths(getSelectPosition(2));
            refreshDays(getSelectPosition(3));
        } else if (picker == monthPicker) {
            refreshDays(getSelectPosition(3));
        }
    }
}
