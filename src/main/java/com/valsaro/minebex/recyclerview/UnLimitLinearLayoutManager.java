/*
 * Subclasses LinearLayoutManager without overriding anything. Every constructor forwards its
 * arguments unchanged, so it lays out items exactly as its superclass does.
 */
package com.valsaro.minebex.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class UnLimitLinearLayoutManager extends LinearLayoutManager {
    public UnLimitLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public UnLimitLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public UnLimitLinearLayoutManager(Context context) {
        super(context);
    }
}
