/*
 * Horizontal scroller that counts load reports from its children and reports itself loaded to its
 * parent once that count reaches its child count.
 */
package com.minebex.android.hbautumn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.google.gson.JsonObject;

public class AtmnHorizontalScrollView extends HorizontalScrollView implements IAutumnBaseViewGroup {

    /**
     * Reset by bindData. HorizontalScrollView hosts at most one direct child, so a single child
     * report reaches the threshold.
     */
    private int loadedCount = 0;

    public AtmnHorizontalScrollView(Context context) {
        super(context);
    }

    public AtmnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtmnHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindData(JsonObject data) {
        // With no children, 0 >= 0 and the parent is notified at once. Because the test is >=, any
        // further report notifies the parent again.
        loadedCount = 0;
        notifyParentIfLoaded();
    }

    @Override
    public void setOnLoaded(View child) {
        loadedCount++;
        notifyParentIfLoaded();
    }

    // 所有子View加载完成后通知父容器
    private void notifyParentIfLoaded() {
        if (loadedCount >= getChildCount() && getParent() instanceof IAutumnBaseViewGroup) {
            ((IAutumnBaseViewGroup) getParent()).setOnLoaded(this);
        }
    }
}
