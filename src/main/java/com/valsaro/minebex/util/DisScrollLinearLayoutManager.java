/*
 * Linear layout manager whose vertical scrolling stays off until setScrollEnabled(true) is called;
 * once enabled, the superclass must still allow vertical scrolling, and horizontal scrolling is
 * left as the superclass decides.
 */
package com.valsaro.minebex.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class DisScrollLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = false;

    public DisScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
        return scrollEnabled && super.canScrollVertically();
    }
}
