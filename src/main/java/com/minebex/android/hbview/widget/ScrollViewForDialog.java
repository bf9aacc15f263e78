/*
 * Keeps a dialog's scroll area no taller than the screen height minus 200dp. Each constructor
 * computes that cap from the context's display metrics, and onMeasure applies it as an upper
 * bound.
 */
package com.minebex.android.hbview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ScrollView;

class ScrollViewForDialog extends ScrollView {

    /**
     * Pixel cap read by onMeasure; the 800 default remains only if updateMaxHeight receives a null
     * context.
     */
    int maxHeight = 800;

    public ScrollViewForDialog(Context context) {
        super(context);
        updateMaxHeight(context);
    }

    public ScrollViewForDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateMaxHeight(context);
    }

    public ScrollViewForDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateMaxHeight(context);
    }

    public ScrollViewForDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyles) {
        super(context, attrs, defStyleAttr, defStyles);
        updateMaxHeight(context);
    }

    public void updateMaxHeight(Context context){
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts 200dp to pixels with rounding: heightPixels 1920 and density 3.0 give 600.5,
        // truncated to 600, so the cap becomes 1320.
        maxHeight = metrics.heightPixels - (int) (metrics.density * 200 + 0.5f);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's height spec entirely, so the limit is always maxHeight in AT_MOST
        // mode whatever room the parent offered.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
