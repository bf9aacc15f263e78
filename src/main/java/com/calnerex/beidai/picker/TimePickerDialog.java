/*
 * Shows a bottom-anchored date wheel dialog: onCreate inflates the layout, sizes the window and
 * wires both buttons, and setPickerData hands the range and starting position to WheelTime. The
 * finish button marks the choice confirmed before dismissing, and dismiss reports either the wheel
 * positions or a cancel to the OnSelectListener.
 */
package com.calnerex.beidai.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calnerex.beidai.megvii.R;
import com.calnerex.beidai.picker.view.WheelTime;

import java.util.Calendar;

public class TimePickerDialog extends Dialog implements View.OnClickListener {

    private WheelTime wheelTime;
    private OnSelectListener listener;
    private boolean confirmed;

    public TimePickerDialog(Context context) {
        super(context, R.style.dialog_dim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beidai_dialog_pickerview);

        setupWindow();
        bindViews();
        setCancelable(true);
    }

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
        wheelTime = (WheelTime) findViewById(R.id.wheel_time);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);
    }

    /**
     * Call only after onCreate, because wheelTime is assigned in bindViews. type needs at least
     * two entries. When both flags are false, the caller's start, end and current Calendars are
     * overwritten in place, and current keeps its day of month.
     */
    public void setPickerData(boolean[] type, Calendar start, Calendar end, Calendar current) {
        if (!type[0] && !type[1]) { //没有选择年、月时，设置默认
            start.set(2019, Calendar.JANUARY, 1);
            end.set(2019, Calendar.MARCH, 31);
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(2019, Calendar.MARCH, day);
        }
        // The values are read after any override, so the wheel starts at the adjusted date; month
        // is the zero-based Calendar value.
        int year = current.get(Calendar.YEAR);
        int month = current.get(Calendar.MONTH);
        int day = current.get(Calendar.DAY_OF_MONTH);
        wheelTime.setData(type, start, end, year, month, day);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_finish) {
            confirmed = true;
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        // A confirm sends the WheelTime positions for indexes 1 to 3 as year, month and day; a
        // cancel or back press sends false with zeros, so listeners must check success first.
        super.dismiss();
        if (listener != null) {
            if (confirmed) {
                listener.onResult(true, wheelTime.getSelectPosition(1), wheelTime.getSelectPosition(2), wheelTime.getSelectPosition(3));
            } else {
                listener.onResult(false, 0, 0, 0);
            }
        }
        // Cleared so that a reused dialog starts unconfirmed.
        confirmed = false;
    }

    public interface OnSelectListener {
        void onResult(boolean success, int year, int month, int day);
    }
}
