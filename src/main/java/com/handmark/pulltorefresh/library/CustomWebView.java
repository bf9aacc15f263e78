/*
 * Lets a scrollable WebView inside a pull-to-refresh container scroll its own content, and only
 * hands the gesture to the container once the content has hit its edge. When the grandparent is a
 * PullToRefreshBase, an upward drag disables the container's pulling. The first move after an
 * overscroll has clamped turns pull-from-start back on and replays that move as a down event, so
 * the container starts tracking from there.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebView;

/**
 * 有滚动条的webview需要使用这个自定义的webview，
 * 否则也会拉起pulltorefresh
 */
public class CustomWebView extends WebView {

    private float initY;
    private boolean overScrolled = false;
    private boolean refreshEnabled = false;
    //是否允许使用refresh，默认为true
    private boolean canRefresh = true;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Clamping means the content could not scroll further; the flag stays set until the next
        // upward drag resets it.
        if (clampedX || clampedY) {
            overScrolled = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent viewParent = getParent();
        if (viewParent != null) {
            ViewParent parent = viewParent.getParent();
            if (parent instanceof PullToRefreshBase) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    initY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    float y = event.getY();

                    // A finger moving above its down point scrolls the content, so pulling is
                    // switched off and the overscroll state is cleared.
                    if (y - initY < 0) {
                        overScrolled = false;
                        refreshEnabled = false;
                        if (canRefresh) {
                            ((PullToRefreshBase) parent).setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }

                    // refreshEnabled makes this hand-off happen once per overscroll instead of on
                    // every move.
                    if (overScrolled && !refreshEnabled) {
                        refreshEnabled = true;
                        if (canRefresh) {
                            PullToRefreshBase parentPtrBase = ((PullToRefreshBase) parent);
                            parentPtrBase.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            // The copy turned into a down event gives both this view and the
                            // container a fresh gesture start at the current point.
                            MotionEvent ptrMotionEvent = MotionEvent.obtain(event);
                            ptrMotionEvent.setAction(MotionEvent.ACTION_DOWN);
                            dispatchTouchEvent(ptrMotionEvent);
                            parentPtrBase.dispatchTouchEvent(ptrMotionEvent);
                            ptrMotionEvent.recycle();
                        }
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * When false, this view never changes the container's mode.
     */
    public void setEnableRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }
}
