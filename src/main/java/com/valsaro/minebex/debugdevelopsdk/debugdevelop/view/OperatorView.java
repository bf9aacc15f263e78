/*
 * The debug overlay's panel of buttons and switches (laid out in develop_framlayout_view). It takes
 * every touch that lands on it, so nothing under the panel reacts.
 */
package com.valsaro.minebex.debugdevelopsdk.debugdevelop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class OperatorView extends LinearLayout {

    public OperatorView(Context context) {
        super(context);
    }

    public OperatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
