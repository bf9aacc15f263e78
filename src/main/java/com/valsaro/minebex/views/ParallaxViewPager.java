/*
 * Makes a ViewPager whose height can be stretched between a resting height and a maximum, and
 * springs back when flung. Callers set both bounds and then drive the height with pull and push. A
 * gesture detector watches every touch. Mostly vertical drags let the parent intercept, while
 * horizontal ones keep the events for paging. A fling animates the height back to suggestedHeight.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.viewpager.widget.ViewPager;

import com.valsaro.minebex.utils.LogUtils;

/**
 * 视差的ViewPager，高度可拉伸
 */
public class ParallaxViewPager extends ViewPager {

    private GestureDetector gestureDetector;
    /**
     * The resting height that push shrinks to and reset animates back to; it stays 0 until
     * setSuggestedHeight is called.
     */
    private int suggestedHeight;
    /**
     * The upper bound for pull; it stays 0 until setMaxHeight is called.
     */
    private int maxHeight;

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public ParallaxViewPager(Context context) {
        super(context);
        initGestureDetector();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A vertical drag releases the parent so it can scroll, and a horizontal one
                // blocks the parent so the pager can page.
                if(Math.abs(distanceX) < Math.abs(distanceY)) {
                    LogUtils.info("ray", "requestDisallowInterceptTouchEvent:false");
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    LogUtils.info("ray", "requestDisallowInterceptTouchEvent:true");
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Every callback returns false, so the detector only watches and does not consume
                // the events itself.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                reset();
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        // An empty pager on item 0 refuses the touch, so the event goes back to the parent.
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setSuggestedHeight(int h) {
        suggestedHeight = h;
    }

    public void setMaxHeight(int distance) {
        maxHeight = distance;
    }

    /**
     * 拉伸高度
     */
    public void pull(int distance) {
        // Grows only while below the maximum and when the new height would exceed the resting
        // height, capped at maxHeight. For example, suggested 400, max 600, height 550 and
        // distance 80 give 600.
        if (getHeight() < maxHeight
                && getHeight() + distance > suggestedHeight) {
            getLayoutParams().height = Math.min(getHeight() + distance, maxHeight);
            // This skips a second layout request when one is already pending.
            if (!isLayoutRequested()) {
                requestLayout();
            }
        }
    }

    /**
     * 收缩
     */
    public boolean push(int distance) {
        // Shrinks toward suggestedHeight but never below it, and returns true only when the height
        // was changed. For example, height 500 and distance 150 with suggested 400 give max(350,
        // 400) = 400.
        if (getHeight() > suggestedHeight
                && getHeight() - distance < maxHeight) {
            getLayoutParams().height = Math.max(getHeight() - distance, suggestedHeight);
            if (!isLayoutRequested()) {
                requestLayout();
            }
            return true;
        }
        return false;
    }

    /**
     * 恢复到建议高度
     */
    public void reset() {
        // No animation runs when the view is already at or below the resting height.
        if (getHeight() <= suggestedHeight) {
            return;
        }
        Animation animation = new HeightAnimation(this, suggestedHeight);
        animation.setDuration(300);
        startAnimation(animation);
    }

    private class HeightAnimation extends Animation {

        protected HeightAnimation(View view, int height) {
            this.view = view;
            targetHeight = height;
            startHeight = view.getHeight();
            heightDelta = targetHeight - startHeight;
        }

        View view;
        int targetHeight;
        int heightDelta;
        int startHeight;

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Moves linearly from startHeight to targetHeight. For example, from 600 to 400 the
            // delta is -200, and at time 0.5 the height is 400 + 200*0.5 = 500.
            int height = (int) (targetHeight - heightDelta * (1 - interpolatedTime));
            view.getLayoutParams().height = height;
            view.requestLayout();
        }
    }
}
