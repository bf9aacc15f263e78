/* Stand-in for Yoga's Android layout (com.facebook.yoga.android.YogaLayout, not served; Yoga's layout engine is native code that a JVM cannot load): its children stacked in a column, Yoga's default flex direction. */
package com.facebook.yoga.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class YogaLayout extends LinearLayout {

    public YogaLayout(Context context) {
        this(context, null);
    }

    public YogaLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YogaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }
}
