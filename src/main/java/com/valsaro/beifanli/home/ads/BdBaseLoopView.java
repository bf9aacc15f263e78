/*
 * Base of the home banner carousels: a RelativeLayout that holds a ViewPager of ads, a row of dot
 * indicators and an optional description text. Subclasses build the views (initRealView), the
 * adapter (initAdapter), the dots (initDots) and the page listener (setOnPageChangeListener);
 * initLoopViewPager joins them, with the item-click listener, starting in the middle of the looping
 * adapter's range so that the user can swipe both ways. The auto loop runs through a handler that
 * pages the pager every interval while auto-scroll is on.
 */
package com.valsaro.beifanli.home.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valsaro.minebex.ad.Ads;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.home.R;

import java.util.List;

public abstract class BdBaseLoopView<T extends Ads> extends RelativeLayout {

    public static final long DEFAULT_INTERVAL = 3000;

    protected ViewPager mViewPager;
    protected LinearLayout dotsView;
    protected TextView descText;
    protected List<T> mLoopData;
    protected BdBaseLoopAdapter mAdapter;
    protected int mLoopLayoutId;
    protected int mDotSelector = R.drawable.selector_home_loop_view_dots;
    protected float mDotMargin;
    /**
     * Index in mLoopData of the page whose dot is enabled; -1 before the first page is shown.
     */
    protected int currentPosition = -1;
    protected OnLoopListener mOnLoopListener;

    private long interval = DEFAULT_INTERVAL;
    private boolean autoScroll;
    private boolean loopOnAttach;
    /**
     * 0 pages backwards, anything else forwards.
     */
    private int direction = 1;
    private Handler loopHandler;

    public BdBaseLoopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDotMargin = BdUtils.dpToPxFloat(3.0F);
        loopHandler = createLoopHandler(findActivity(context));
        initRealView();
    }

    public abstract void setLoopLayout(int loopLayout);

    public abstract void initRealView();

    public abstract void setData(List<T> data);

    public abstract void refreshData(List<Ads> loopData);

    protected abstract BdBaseLoopAdapter initAdapter();

    protected abstract void initDots(int length);

    protected abstract void setOnPageChangeListener();

    protected Handler createLoopHandler(Activity activity) {
        return new BaseLoopHandler(this, activity);
    }

    /**
     * Builds the adapter and the dots for mLoopData and shows its first ad; with more than one ad
     * the pager starts on a multiple of the list size near the middle of the adapter's range and
     * the auto loop starts.
     */
    protected void initLoopViewPager() {
        if (mAdapter != null) {
            mAdapter.recycle();
        }
        mAdapter = initAdapter();
        // the adapter opens a tapped ad only with an item-click listener
        mAdapter.setOnItemClickListener((adapter, view, index, position) -> {
        });
        mViewPager.setAdapter(mAdapter);
        int size = mLoopData.size();
        currentPosition = 0;
        initDots(size);
        setOnPageChangeListener();
        if (size > 1) {
            int middle = Integer.MAX_VALUE / 2;
            mViewPager.setCurrentItem(middle - middle % size, false);
            startAutoLoop();
        }
    }

    public void startAutoLoop() {
        if (mLoopData == null || mLoopData.size() <= 1) {
            return;
        }
        autoScroll = true;
        sendScrollMessage(interval);
    }

    public void stopAutoLoop() {
        autoScroll = false;
        loopHandler.removeMessages(0);
        loopHandler.removeMessages(1);
    }

    public void sendScrollMessage(long delayTimeInMills) {
        loopHandler.removeMessages(0);
        loopHandler.sendEmptyMessageDelayed(0, delayTimeInMills);
    }

    public void releaseResources() {
        stopAutoLoop();
        if (mAdapter != null) {
            mAdapter.recycle();
        }
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public int getDirection() {
        return direction;
    }

    public long getInterval() {
        return interval;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public int getCurrentPosition() {
        return mViewPager == null ? 0 : mViewPager.getCurrentItem();
    }

    public void setCurrentPosition(int position) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position, false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loopOnAttach) {
            loopOnAttach = false;
            startAutoLoop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        loopOnAttach = autoScroll;
        stopAutoLoop();
        super.onDetachedFromWindow();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Told when the first or the last ad of the list is selected, with the raw pager position.
     */
    public interface OnLoopListener {
        void onFirstPageSelected(int position);

        void onLastPageSelected(int position);
    }
}
