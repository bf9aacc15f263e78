/*
 * Subclasses GridLayoutManager without overriding anything. Each constructor passes its arguments
 * to the matching superclass constructor, so layout behaves exactly as in GridLayoutManager.
 */
package com.valsaro.minebex.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class UnLimitGridLayoutManager extends GridLayoutManager {


    /**
     * RecyclerView calls this signature when the layout manager is named in XML attributes.
     */
    public UnLimitGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public UnLimitGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public UnLimitGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
