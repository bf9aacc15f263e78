/*
 * Menu row that adds the menu_right_cb layout and keeps its CheckBox, so callers can chain
 * setChecked and a change listener onto the row.
 */
package com.valsaro.beifanli.base.view.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valsaro.beifanli.base.R;

/**
 * 右边是CheckBox的Item类型
 *
 */
public class CheckBoxMenuItem extends BaseMenuItem<CheckBoxMenuItem> {

    private CheckBox checkBox;

    public CheckBoxMenuItem(Context context) {
        super(context);
    }

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.menu_right_cb, itemView, false);
        // The CheckBox has id vArrow in that layout; it is assigned during the base constructor,
        // so it is ready for the setters below.
        checkBox = view.findViewById(R.id.vArrow);
        return view;
    }

    public CheckBoxMenuItem setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkBox.setOnCheckedChangeListener(checkedChangeListener);
        return this;
    }

    /**
     * A listener set earlier is called when this actually changes the checked state.
     */
    public CheckBoxMenuItem setChecked(boolean checked) {
        this.checkBox.setChecked(checked);
        return this;
    }

    @Override
    public void updateContent(Context context) {

    }
}
