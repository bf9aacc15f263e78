/*
 * Shows a bottom-anchored dialog with up to three wheel pickers built from a SelectData. onCreate
 * inflates the layout, sizes the window, sets the title and button texts, and fills one wheel per
 * column with item titles, preselecting the entries that match selectedValue. The finish button
 * sets confirmed before dismissing. dismiss then maps each wheel's position back to its item value
 * and passes the values, or a cancel, to the OnSelectListener. selectData is read both at creation
 * and at dismissal, so it must stay consistent while the dialog is open.
 */
package com.calnerex.beidai.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calnerex.beidai.megvii.R;
import com.calnerex.beidai.picker.model.SelectData;
import com.calnerex.beidai.picker.view.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class SelectorDialog extends Dialog implements View.OnClickListener {

    private WheelPicker leftPicker;
    private WheelPicker centerPicker;
    private WheelPicker rightPicker;

    private OnSelectListener listener;
    private SelectData selectData;
    private boolean confirmed;

    /**
     * Only keeps the SelectData reference; title, cols and selectedValue are first read in
     * onCreate, so cols must be non-null by the time the dialog is shown.
     */
    public SelectorDialog(Context context, SelectData selectData) {
        super(context, R.style.dialog_dim);
        this.selectData = selectData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beidai_dialog_selector);
        setCancelable(true);

        // setupWindow and bindViews come after setContentView because the window attributes and
        // findViewById need the inflated layout, and setupPickers relies on the wheel fields that
        // bindViews assigns.
        setupWindow();
        bindViews();
        setupPickers();
    }

    /**
     * The transparent background lets the layout's own background show, and bottom gravity with
     * full width and content height pins the dialog across the screen's bottom edge.
     */
    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
    }

    private void bindViews() {
        leftPicker = (WheelPicker) findViewById(R.id.wheel_left);
        centerPicker = (WheelPicker) findViewById(R.id.wheel_center);
        rightPicker = (WheelPicker) findViewById(R.id.wheel_right);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tvFinish = (TextView) findViewById(R.id.tv_finish);
        tvTitle.setText(selectData.title);
        // A blank cancel or confirm text keeps the layout's default text, while the title is
        // always replaced, even when empty.
        if (!TextUtils.isEmpty(selectData.cancelText)) {
            tvCancel.setText(selectData.cancelText);
        }
        if (!TextUtils.isEmpty(selectData.confirmText)) {
            tvFinish.setText(selectData.confirmText);
        }
    }

    /**
     * The column count decides how many wheels show: one column uses only the left wheel, two add
     * the center wheel, and three or more fill all three, so columns past the third are never
     * shown or returned; with no columns every wheel is hidden.
     */
    private void setupPickers() {
        List<List<SelectData.Item>> list = selectData.cols;
        if (list.size() == 0) {
            leftPicker.setVisibility(View.GONE);
            centerPicker.setVisibility(View.GONE);
            rightPicker.setVisibility(View.GONE);
        } else if (list.size() == 1) {
            leftPicker.setData(extractTitles(list.get(0)));
            leftPicker.setSelectedItemPosition(findSelectedIndex(0, list.get(0)));
            centerPicker.setVisibility(View.GONE);
            rightPicker.setVisibility(View.GONE);
        } else if (list.size() == 2) {
            leftPicker.setData(extractTitles(list.get(0)));
            leftPicker.setSelectedItemPosition(findSelectedIndex(0, list.get(0)));
            centerPicker.setData(extractTitles(list.get(1)));
            centerPicker.setSelectedItemPosition(findSelectedIndex(1, list.get(1)));
            rightPicker.setVisibility(View.GONE);
        } else {
            leftPicker.setData(extractTitles(list.get(0)));
            leftPicker.setSelectedItemPosition(findSelectedIndex(0, list.get(0)));
            centerPicker.setData(extractTitles(list.get(1)));
            centerPicker.setSelectedItemPosition(findSelectedIndex(1, list.get(1)));
            rightPicker.setData(extractTitles(list.get(2)));
            rightPicker.setSelectedItemPosition(findSelectedIndex(2, list.get(2)));
        }
    }

    /**
     * A null or empty column yields an empty title list instead of failing, so that wheel gets no
     * entries.
     */
    private List<String> extractTitles(List<SelectData.Item> list) {
        List<String> titles = new ArrayList<>();
        if (list == null || list.size() == 0) {
            return titles;
        }
        for (SelectData.Item item : list) {
            titles.add(item.title);
        }
        return titles;
    }

    /**
     * Returns the row whose value matches selectedValue at this column, and falls back to row 0
     * when selectedValue is null, differs in length from cols, or matches nothing. Both sides are
     * compared as strings, so a selected Integer 5 matches an item whose value is the String "5",
     * and two nulls match as "null".
     */
    private int findSelectedIndex(int col, List<SelectData.Item> list) {
        if (selectData.selectedValue == null || selectData.selectedValue.size() != selectData.cols.size()) {
            return 0;
        }
        Object val = selectData.selectedValue.get(col);
        try {
            String value = String.valueOf(val);
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(value, String.valueOf(list.get(i).value))) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null for a position outside the column, a missing column or a null item, and that
     * null goes into the result list in the column's place.
     */
    private Object getItemValue(int index, List<SelectData.Item> list) {
        if (index < 0 || list == null || index >= list.size()) {
            return null;
        }
        SelectData.Item item = list.get(index);
        return item != null ? item.value : null;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the finish button marks the choice confirmed; the cancel button falls through to a
        // plain dismiss, which reports a cancel.
        if (v.getId() == R.id.tv_finish) {
            confirmed = true;
        }
        dismiss();
    }

    /**
     * Every close path ends here, back press and outside touch included since the dialog is
     * cancelable, so the listener hears about each dismissal. On confirm, one value is read per
     * shown wheel after super.dismiss, and zero columns give an empty list.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            if (confirmed) {
                List<Object> values = new ArrayList<>();
                if (selectData.cols.size() == 1) {
                    values.add(getItemValue(leftPicker.getCurrentItemPosition(), selectData.cols.get(0)));
                } else if (selectData.cols.size() == 2) {
                    values.add(getItemValue(leftPicker.getCurrentItemPosition(), selectData.cols.get(0)));
                    values.add(getItemValue(centerPicker.getCurrentItemPosition(), selectData.cols.get(1)));
                } else if (selectData.cols.size() > 2) {
                    values.add(getItemValue(leftPicker.getCurrentItemPosition(), selectData.cols.get(0)));
                    values.add(getItemValue(centerPicker.getCurrentItemPosition(), selectData.cols.get(1)));
                    values.add(getItemValue(rightPicker.getCurrentItemPosition(), selectData.cols.get(2)));
                }
                listener.onResult(true, values);
            } else {
                listener.onResult(false, null);
            }
        }
        // Resetting confirmed means a reused dialog does not turn its next cancel into a success.
        confirmed = false;
    }

    public interface OnSelectListener {
        void onResult(boolean success, List<Object> values);
    }
}
