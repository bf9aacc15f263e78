/*
 * Scroll view that reports to an IAutumnBaseViewGroup parent once as many children have called
 * setOnLoaded as it has children. bindData resets the count and checks straight away, so an empty
 * scroll view reports as soon as it is bound.
 */
package com.minebex.android.hbautumn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.google.gson.JsonObject;

public class AtmnVerticalScrollView extends ScrollView implements IAutumnBaseViewGroup {
    private int loadedCount = 0;

    public AtmnVerticalScrollView(Context context) {
        super(context);
    }

    public AtmnVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtmnVerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void notifyParentIfAllLoaded() {
        // Because the test is >=, every report after the count is reached notifies the parent
        // again.
        if (loadedCount >= getChildCount()) {
            if (getParent() instanceof IAutumnBaseViewGroup) {
                ((IAutumnBaseViewGroup) getParent()).setOnLoaded(this);
            }
        }
    }

    @Override
    public void bindData(JsonObject data) {
        loadedCount = 0;
        notifyParentIfAllLoaded();
    }

    @Override
    public void setOnLoaded(View child) {
        loadedCount++;
        notifyParentIfAllLoaded();
    }
}
