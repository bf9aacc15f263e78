/*
 * Menu row that adds the menu_right_text layout and exposes its tvDesc text view through the
 * chainable setDescription.
 */
package com.valsaro.beifanli.base.view.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valsaro.beifanli.base.R;

/**
 * Item的右边是一个text的类型
 *
 */
public class TextMenuItem extends BaseMenuItem<TextMenuItem> {

    private TextView descView;

    public TextMenuItem(Context context) {
        super(context);
    }

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.menu_right_text, itemView, false);
        descView = view.findViewById(R.id.tvDesc);
        return view;
    }

    /**
     * Writes straight to the view, so the text shows without applyLocation or notifyDataChanged.
     */
    public TextMenuItem setDescription(String desc) {
        this.descView.setText(desc);
        return this;
    }

    @Override
    public void updateContent(Context context) {

    }
}
