/*
 * Vertical LinearLayout acting as a nested-scrolling parent that collapses its first child, a
 * header FrameLayout, before letting a RecyclerView child scroll. The header height is captured
 * once after the first layout and bounds every scroll position. Pre-scroll events are consumed
 * while the header is partly shown, and each scrollTo also moves the registered companion views.
 * smoothScrollBy drives a Scroller whose offsets are applied in computeScroll.
 */
package com.valsaro.beifanli.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HomeNestedScrollParent extends LinearLayout implements NestedScrollingParent{

    private Scroller scroller;
    private NestedScrollingParentHelper parentHelper;
    private int imageHeight;
    public static String HOME_IV_TOP = "homeIvTop";
    public static String HOME_FLOT_WINDOW = "homeFlotWindow";

    /**
     * View如果需要和iv_top联动滑动， 业务代码需要把联动的View加入到集合中
     */
    private static ConcurrentHashMap<String,WeakReference<View>> unionMoveViews = new ConcurrentHashMap<>();

    public HomeNestedScrollParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        parentHelper = new NestedScrollingParentHelper(this);
        scroller = new Scroller(context);
    }

    /**
     * Entries go into a static map shared by all instances and are held weakly, so a registered
     * view can be collected without being removed; reusing a tag replaces the earlier view.
     */
    public static void addUnionMoveViewMap(String tag, View view) {
        unionMoveViews.put(tag, new WeakReference<View>(view));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final FrameLayout frameLayout = (FrameLayout)getChildAt(0);
        ViewTreeObserver observer = frameLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Measured once and kept, since the listener removes itself after the first
                // callback. Until then imageHeight is 0, so scrollTo clamps every position to 0.
                if (imageHeight <= 0)
                    imageHeight = frameLayout.getMeasuredHeight();
                ViewTreeObserver obs = frameLayout.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts every nested scroll, on any axis.
        return true;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        parentHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Nested scrolls must come from a RecyclerView, because the target is cast to one.
        RecyclerView childView = (RecyclerView) target;
        // The parent takes the scroll when moving up while the header is not fully hidden, or when
        // moving down once the list is at its top. Example: imageHeight 300, scrollY 250 and dy 80
        // consume all 80, and scrollTo clamps the position to 300.
        boolean isImageVisiable = (dy > 0 && getScrollY() < imageHeight) || (dy <= 0 && (childView.computeVerticalScrollOffset() <= 0));
        Log.d("MyNestedScrollParent", "isImageVisiable = " + isImageVisiable);
        if (isImageVisiable) {
            consumed[1] = dy;
            scrollBy(0, dy);
        } else {
            consumed[1] = 0;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // 处理越界的问题
        if (y > imageHeight) {
            y = imageHeight;
        }
        if (y < 0) {
            y = 0;
        }
        // Companion views follow the clamped value; the float window moves the opposite way
        // through -y.
        scrollUnionViews(x,y);
        super.scrollTo(x, y);
    }

    private void scrollUnionViews(int x,int y) {
        for (Map.Entry<String, WeakReference<View>> entry : unionMoveViews.entrySet()) {
            String tag = entry.getKey();
            View unionView = entry.getValue().get();
            if (unionView == null)
                continue;
            if (TextUtils.equals(HOME_FLOT_WINDOW, tag)) {
                unionView.scrollTo(x, -y);
            } else {
                unionView.scrollTo(x,y);
            }
        }
    }

    public void smoothScrollToTop() {
        smoothScrollBy(0,-getScrollY());
    }

    public void smoothScrollBy(int dx,int dy) {
        // Starts from the current position when idle; a call made mid-animation starts from
        // the scroller's final position so it chains onto the previous target.
        int startX = scroller.isFinished() ? getScrollX() : scroller.getFinalX();
        int startY = scroller.isFinished() ? getScrollY() : scroller.getFinalY();
        scroller.startScroll(startX, startY, dx, dy);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Each step schedules another redraw, which calls computeScroll again until the
            // scroller finishes.
            postInvalidate();
        }
        super.computeScroll();
    }
}
