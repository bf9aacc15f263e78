/*
 * A platform RatingBar with the three standard view constructors, so layouts can inflate it;
 * setStar simply passes its value to setRating.
 */
package com.valsaro.android.update.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 更新对话框里的评分星星，只用于显示。
 */
public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context) {
        super(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStar(float star) {
        setRating(star);
    }
}
