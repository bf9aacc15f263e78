/*
 * Ad banner that loops: a ViewPager fed by a BaseLoopAdapter (AdLoopAdapter unless a subclass
 * gives another in initAdapter), a row of dots marking the current ad, and an automatic turn to the
 * next ad every few seconds while there are two or more. The view tree comes from mLoopLayoutId
 * when a subclass sets it in initRealView, else from createDefaultView.
 */
package com.valsaro.minebex.views.loopview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.valsaro.minebex.ad.Ads;

import java.util.List;

public class AdsLoopView extends FrameLayout {

    /**
     * Milliseconds between automatic turns.
     */
    public static final long DEFAULT_LOOP_INTERVAL = 3000;

    /**
     * Null before the first refreshData and while the banner is hidden.
     */
    protected List<Ads> mLoopData;
    protected ViewPager mViewPager;
    protected LinearLayout dotsView;
    protected int mLoopLayoutId;
    protected BaseLoopAdapter mAdapter;
    protected long mLoopInterval = DEFAULT_LOOP_INTERVAL;

    /**
     * mAutoLooping gates the posted runnable; mLoopOnAttach remembers across a detach whether
     * looping was on, so it restarts on re-attach.
     */
    private boolean mAutoLooping;
    private boolean mLoopOnAttach;
    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            // The checks are repeated on every tick since state may change after posting; when any
            // fails, the runnable does not repost itself, which ends the loop.
            if (mAutoLooping && mViewPager != null && mLoopData != null && mLoopData.size() > 1) {
                // Moves one page forward with animation; the raw page index keeps growing and
                // selectDot maps it back to an ad by modulo.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                postDelayed(this, mLoopInterval);
            }
        }
    };

    private final ViewPager.SimpleOnPageChangeListener mDotsListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    public AdsLoopView(Context context) {
        this(context, null);
    }

    public AdsLoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdsLoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called from the constructor, so an override runs before the subclass's own field
        // initialisers.
        initRealView();
    }

    protected void initRealView() {
        addView(createDefaultView());
    }

    /**
     * A pager filling the view with the dots centred along its bottom edge.
     */
    protected View createDefaultView() {
        FrameLayout root = new FrameLayout(getContext());
        mViewPager = new ViewPager(getContext());
        root.addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotsView = new LinearLayout(getContext());
        dotsView.setOrientation(LinearLayout.HORIZONTAL);
        int margin = dp(8);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = margin;
        root.addView(dotsView, dotsParams);
        return root;
    }

    protected BaseLoopAdapter initAdapter() {
        return new AdLoopAdapter(getContext(), mLoopData, mViewPager);
    }

    /**
     * Shows these ads from the first one; null or empty hides the banner.
     */
    public void refreshData(List<Ads> loopData) {
        // Stops any running loop first so a tick meant for the old data cannot fire against the
        // new.
        stopAutoLoop();
        if (loopData == null || loopData.isEmpty()) {
            mLoopData = null;
            mViewPager.setVisibility(View.GONE);
            if (dotsView != null) {
                dotsView.setVisibility(View.GONE);
            }
            return;
        }
        mLoopData = loopData;
        initLoopViewPager();
    }

    protected void initLoopViewPager() {
        if (mAdapter != null) {
            mAdapter.recycle();
        }
        mAdapter = initAdapter();
        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.setAdapter(mAdapter);
        // Removing first keeps a single dots listener however often refreshData is called.
        mViewPager.removeOnPageChangeListener(mDotsListener);
        mViewPager.addOnPageChangeListener(mDotsListener);
        int size = mLoopData.size();
        initDots(size);
        if (size > 1) {
            // Start in the middle of the endless range, on an item that maps to the first ad, so
            // the user can swipe either way.
            int middle = Integer.MAX_VALUE / 2;
            // With 5 ads, middle is 1073741823, which leaves 3 when divided by 5, so the pager
            // starts at 1073741820, an exact multiple of 5.
            mViewPager.setCurrentItem(middle - middle % size, false);
            startAutoLoop();
        } else {
            // A single ad stays at page 0 and never auto-loops.
            mViewPager.setCurrentItem(0, false);
        }
        // Colours the dots for the starting page here, without relying on the page listener having
        // fired for it.
        selectDot(mViewPager.getCurrentItem());
    }

    protected void initDots(int length) {
        if (dotsView == null) {
            return;
        }
        dotsView.removeAllViews();
        // With one ad the dot is still created but the row is hidden.
        dotsView.setVisibility(length > 1 ? View.VISIBLE : View.GONE);
        int size = dp(6);
        for (int i = 0; i < length; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            // Each dot is 6 dp wide with 3 dp on each side, so neighbours sit 6 dp apart.
            lp.leftMargin = lp.rightMargin = size / 2;
            dotsView.addView(dot, lp);
        }
    }

    private void selectDot(int rawPosition) {
        if (dotsView == null || mLoopData == null || mLoopData.isEmpty()) {
            return;
        }
        // Raw pager positions reduce to an ad index, e.g. with 5 ads position 1073741821 selects
        // the second dot.
        int selected = rawPosition % mLoopData.size();
        for (int i = 0; i < dotsView.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // The current dot is opaque white, the rest white at half alpha; fresh drawables are
            // built on every call.
            circle.setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
            dotsView.getChildAt(i).setBackground(circle);
        }
    }


    public void startAutoLoop() {
        // Clearing any pending tick first means a second call does not start a second loop.
        removeCallbacks(mLoopRunnable);
        if (mLoopData != null && mLoopData.size() > 1) {
            mAutoLooping = true;
            postDelayed(mLoopRunnable, mLoopInterval);
        }
    }

    public void stopAutoLoop() {
        mAutoLooping = false;
        removeCallbacks(mLoopRunnable);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop only if it was running at the last detach, and only once.
        if (mLoopOnAttach) {
            mLoopOnAttach = false;
            startAutoLoop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Read before stopAutoLoop clears the flag; in the other order this would always store
        // false.
        mLoopOnAttach = mAutoLooping;
        stopAutoLoop();
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // Converts dp to pixels, rounded to the nearest whole pixel.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
