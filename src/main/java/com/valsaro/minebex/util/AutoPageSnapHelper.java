/*
 * Page-snapping helper for RecyclerView whose snap animation decelerates over the same time
 * whatever the distance. It also keeps the target position of the last fling in snapPosition.
 */
package com.valsaro.minebex.util;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class AutoPageSnapHelper extends PagerSnapHelper {

    static final float SPEED_FACTOR = 100.0F;
    public int snapPosition;

    private RecyclerView recyclerView;

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        // Kept because the scroller built in createSnapScroller needs its Context and current
        // LayoutManager; it is assigned after the superclass attaches.
        this.recyclerView = recyclerView;
    }

    @Nullable
    @Override
    protected LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
        // Without scroll vectors no smooth scroller is built and null is returned.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }
        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                int[] snapDistance = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);
                final int dx = snapDistance[0];
                final int dy = snapDistance[1];
                // calculateTimeForDeceleration is derived from calculateTimeForScrolling, which
                // returns 300 for any distance, so every snap lasts the same time however far it
                // travels.
                final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel; at 480 dpi this is 100/480, about 0.21.
                return SPEED_FACTOR / displayMetrics.densityDpi;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                return 300;
            }
        };
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // Stores the superclass's result, which may be RecyclerView.NO_POSITION when no target is
        // found.
        snapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        return snapPosition;
    }
}
