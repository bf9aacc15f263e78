/*
 * Extends ListView with paged loading. It installs itself as its own scroll listener, and when the
 * last row comes into view it appends a loading footer; in AUTO mode it also asks the
 * OnloadMoreHelper to load the next page. The caller must then call onLoadComplete to drop the
 * footer, or onLoadError to swap it for a manual footer whose click retries and switches back to
 * the auto footer. Only one loading footer exists at a time, and its presence is detected by
 * comparing the list's footer count with footViewCount. Any scroll listener set by callers
 * receives every event after this class has handled it.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valsaro.minebex.base.R;
import com.valsaro.minebex.utils.LogUtils;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * AUTO starts loading as soon as the footer appears; MANUAL shows a footer that loads only
     * when clicked.
     */
    public static enum LoadMode {
        AUTO,
        MANUAL
    }

    protected OnloadMoreHelper mOnloadMoreHelper;
    /**
     * isTouchTop and isTouchBottom are recomputed in onScrollStateChanged from the last onScroll
     * values, and both are false while a scroll is in progress.
     */
    protected boolean isTouchTop;
    protected boolean isTouchBottom;
    /**
     * Copies of the latest onScroll arguments, read by onScrollStateChanged, which receives no
     * positions itself.
     */
    protected int mFirstVisibleItem;
    protected int mVisibleItemCount;
    protected int mTotalItemCount;
    protected LoadMode mMode = LoadMode.AUTO;
    /**
     * The loading footer currently attached, or null when none. createFootView overwrites it, so
     * code that removes the old footer must do so before creating a new one.
     */
    protected View mFootView;

    /**
     * 通过公开的addFooterView添加的footView数量，不包括加载更多的footView
     */
    private int footViewCount = 0;
    /**
     * The caller's listener; the superclass only ever holds this list as its listener.
     */
    private OnScrollListener delegateScrollListener;

    public LoadMoreListView(Context context) {
        super(context);
        initScrollListener();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    private void initScrollListener() {
        // Goes through super so the overridden setOnScrollListener does not store this list as its
        // own delegate.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only records the listener; this list stays registered and forwards each callback after
        // its own handling.
        delegateScrollListener = l;
    }

    public void setOnLoadMoreHelper(OnloadMoreHelper listener) {
        this.mOnloadMoreHelper = listener;
    }

    private boolean isTouchedBottom() {
        return isTouchBottom;
    }

    /**
     * 设置模式
     */
    public void setMode(LoadMode mode) {
        mMode = mode;
    }

    /**
     * 加载完成
     */
    public void onLoadComplete() {
        if (mFootView != null) {
            super.removeFooterView(mFootView);
            mFootView = null;
        }
    }

    /**
     * 加载错误
     */
    public void onLoadError() {
        if (mFootView != null) {
            super.removeFooterView(mFootView);
            mFootView = null;
            // Runs only when a footer is showing; the replacement is always MANUAL, whatever mMode
            // is, so the user must tap to retry.
            super.addFooterView(createFootView(LoadMode.MANUAL), null, true);
        }
    }

    private View getFootView() {
        return createFootView(mMode);
    }

    private View createFootView(LoadMode mode) {

        if (mode == LoadMode.AUTO) {
            /* 创建自动加载的footerview */
            if (mOnloadMoreHelper != null) {
                // A helper view takes priority, and the bundled layout is inflated only when the
                // helper is absent or returns null.
                mFootView = mOnloadMoreHelper.createAutoLoadingView();
            }
            if (mFootView == null) {
                mFootView = LayoutInflater.from(getContext()).inflate(R.layout.loading_view, null);
            }
        } else {
            /* 创建需要手动加载的footerview */
            if (mOnloadMoreHelper != null) {
                mFootView = mOnloadMoreHelper.createManualLoadingView();
            }
            if (mFootView == null) {
                mFootView = LayoutInflater.from(getContext()).inflate(R.layout.manual_loading_view, null);
            }
            mFootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mOnloadMoreHelper.onLoadMore();
                    // Order matters here: the manual footer is removed through mFootView before
                    // createFootView replaces that field with the new auto footer.
                    LoadMoreListView.super.removeFooterView(mFootView);
                    LoadMoreListView.super.addFooterView(createFootView(LoadMode.AUTO), null, true);
                }
            });
        }
        return mFootView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        View headerPlaceHolder = null;
        // ListView handles headers and footers through an adapter wrapper that it creates at
        // setAdapter time only when some header or footer already exists. The throwaway header
        // forces that wrapper, so the loading footer can be added later, and it is removed
        // straight afterwards.
        if (getFooterViewsCount() + getHeaderViewsCount() == 0) {
            headerPlaceHolder = new View(getContext());
            addHeaderView(headerPlaceHolder);
        }
        super.setAdapter(adapter);
        if (headerPlaceHolder != null) {
            removeHeaderView(headerPlaceHolder);
        }
    }

    @Override
    public void addFooterView(View v, Object data, boolean isSelectable) {
        super.addFooterView(v, data, isSelectable);
        // Counts only footers added by callers; the loading footer goes through
        // super.addFooterView and is never counted.
        footViewCount++;
    }

    @Override
    public boolean removeFooterView(View v) {
        if (super.removeFooterView(v)) {
            // Decremented only when the superclass actually removed the view, so views it did not
            // hold leave the count unchanged.
            footViewCount--;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	LogUtils.debug("ray", "onScrollStateChanged");
        // Idle, or fling on API level 8, both count as the end of a scroll.
        if (scrollState == SCROLL_STATE_IDLE
                || (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO && scrollState == SCROLL_STATE_FLING)) {
            isTouchTop = mFirstVisibleItem == 0;
            // Example: first=10, visible=5, total=15 gives true. first=0 with all rows visible
            // gives false, so a list that fits on screen never counts as at the bottom.
            isTouchBottom = (mFirstVisibleItem + mVisibleItemCount == mTotalItemCount && mFirstVisibleItem > 0);
        } else {
            isTouchBottom = false;
            isTouchTop = false;
        }
        if (delegateScrollListener != null) {
            delegateScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	LogUtils.debug("ray", "onScroll");
        mVisibleItemCount = visibleItemCount;
        mFirstVisibleItem = firstVisibleItem;
        mTotalItemCount = totalItemCount;
        // A footer count equal to footViewCount means no loading footer is attached. Adding the
        // footer raises the count, which blocks repeat triggers until onLoadComplete or
        // onLoadError runs. Example: first=10, visible=5, total=15 with canLoadMore true adds the
        // footer once.
        if (getFooterViewsCount() == footViewCount && (firstVisibleItem + visibleItemCount == mTotalItemCount)
                && firstVisibleItem > 0 && mOnloadMoreHelper != null && mOnloadMoreHelper.canLoadMore()) {
            // 添加footview
            super.addFooterView(getFootView(), null, true);
            /* 需要立即加载 */
            if (mMode == LoadMode.AUTO) {
                // MANUAL mode waits for the footer click instead.
                mOnloadMoreHelper.onLoadMore();
            }
        }
        if (delegateScrollListener != null) {
            delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Supplied by callers: canLoadMore gates the footer and onLoadMore starts the next page. The
     * create methods may return custom footers, and null selects the bundled layouts.
     */
    public static abstract class OnloadMoreHelper {

        public abstract void onLoadMore();

        public View createAutoLoadingView() {
            return null;
        }

        public View createManualLoadingView() {
            return null;
        }

        public abstract boolean canLoadMore();
    }

}
