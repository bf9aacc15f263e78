/*
 * Menu row whose extra content is the menu_right_arrow layout; it adds no state, and its
 * updateContent does nothing.
 */
package com.valsaro.beifanli.base.view.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valsaro.beifanli.base.R;

/**
 * Item中的title在左边，右边是一个箭头
 */
public class RightArrowMenuItem extends BaseMenuItem<RightArrowMenuItem> {

    public RightArrowMenuItem(Context context) {
        super(context);
    }

    @Override
    public View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.menu_right_arrow, itemView, false);
    }

    @Override
    public void updateContent(Context context) {

    }
}
