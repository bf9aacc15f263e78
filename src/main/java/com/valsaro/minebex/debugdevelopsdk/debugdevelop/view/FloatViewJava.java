/*
 * Makes a view draggable by its margins while still letting a tap count as a click. A press
 * records the raw touch point. Movement past a threshold starts a drag that shifts leftMargin and
 * topMargin by each delta and relayouts. Release performs a click if no drag began, then clamps
 * the view inside its parent.
 */
package com.valsaro.minebex.debugdevelopsdk.debugdevelop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 可拖动浮层控件
 */

public class FloatViewJava extends View {
    private int touchSlop;
    /**
     * Tri-state: null means no drag has been decided for the current gesture, true means dragging.
     */
    private Boolean isDragging;
    private float lastRawX;
    private float lastRawY;

    public FloatViewJava(Context context) {
        super(context);
        initTouchSlop();
    }

    public FloatViewJava(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    private void initTouchSlop(){
        // Twice the system touch slop; e.g. a scaled slop of 8 gives 16.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() << 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = null;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                if (isDragging == null) {
                    // Squared distance is compared with the stored value: with 16, a move of 3 px
                    // on both axes gives 18 and starts the drag, and the anchor resets so the view
                    // does not jump by that first distance.
                    if (Math.pow(rawX - lastRawX, 2) + Math
                            .pow(rawY - lastRawY,2) > touchSlop) {
                        isDragging = true;
                        lastRawX = rawX;
                        lastRawY = rawY;
                    }
                } else if (isDragging) {
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    // Without margin params the view cannot be moved, so the event goes to the
                    // default handling.
                    if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
                        return super.onTouchEvent(event);
                    }

                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;

                    marginLayoutParams.leftMargin += (rawX - lastRawX);
                    marginLayoutParams.topMargin += (rawY - lastRawY);
                    requestLayout();
                    lastRawX = rawX;
                    lastRawY = rawY;
                }
                // Moves are consumed whether or not a drag is under way.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //没拖动要执行点击事件
                if (isDragging == null) {
                    // Reached only when no move crossed the threshold, so a tap becomes a click;
                    // snapping runs in either case.
                    performClick();
                }
                snapToEdges();
                return true;
            default:
                break;
        }
        return true;
    }

    /**
     * 限制在父布局范围内
     */
    private void snapToEdges() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;

        //不超出左边界
        if (marginLayoutParams.leftMargin < 0 ){
            marginLayoutParams.leftMargin = 0;
        }

        // The top is held at least 30 dp down; the right and bottom checks run later and take
        // priority when they conflict.
        if (marginLayoutParams.topMargin < dpToPx(30)){
            marginLayoutParams.topMargin = dpToPx(30);
        }

        if (marginLayoutParams.leftMargin + getWidth() > ((View) getParent()).getWidth()) {
            marginLayoutParams.leftMargin = ((View) getParent()).getWidth() - getWidth();
        }

        if (marginLayoutParams.topMargin + getHeight() > ((View) getParent()).getHeight()) {
            marginLayoutParams.topMargin = ((View) getParent()).getHeight() - getHeight();
        }

        requestLayout();

    }

    private int dpToPx(int dp){
        // Rounds to nearest by adding 0.5 before truncation; at density 2.75, 30 dp is 82.5 + 0.5,
        // giving 83 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5);
    }
}
