/*
 * BaseActivity that can be closed by swiping from its left edge to the right: the content follows
 * the finger and, released past a third of the width, the activity finishes; otherwise it slides
 * back. Pages turn it off with setSwipeBackEnable(false) (web pages that scroll sideways, or the
 * hybrid panbackGesture action).
 */
package com.valsaro.minebex.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class BaseSwipeBackActivity extends BaseActivity {

    private static final int EDGE_DP = 20;

    private boolean mSwipeBackEnable = true;
    private boolean mTracking;
    private boolean mSwiping;
    private float mDownX;

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    public boolean isSwipeBackEnable() {
        return mSwipeBackEnable;
    }

    private View getSwipeContent() {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        return decor.getChildCount() > 0 ? decor.getChildAt(0) : decor;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mSwipeBackEnable) {
            return super.dispatchTouchEvent(ev);
        }
        View content = getSwipeContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = ev.getX() < EDGE_DP * getResources().getDisplayMetrics().density;
                mSwiping = false;
                mDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mSwiping
                        && ev.getX() - mDownX > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    // From here the gesture is a swipe: the page's views get a cancel.
                    mSwiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    content.setTranslationX(Math.max(0, ev.getX() - mDownX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                if (mSwiping) {
                    mSwiping = false;
                    int width = content.getWidth();
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && width > 0
                            && ev.getX() - mDownX > width / 3f) {
                        content.animate().translationX(width).setDuration(150).start();
                        finish();
                    } else {
                        content.animate().translationX(0).setDuration(150).start();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
