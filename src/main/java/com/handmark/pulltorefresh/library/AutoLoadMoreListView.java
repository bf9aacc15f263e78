/*
 * Wraps a pull-to-refresh list whose inner ListView also fetches more rows when it is scrolled to
 * the end. The outer view builds an InternalListView, or its SDK 9 subclass that forwards
 * overscroll, and passes load-more and refresh-complete calls down to it. LoadMoreListView is its
 * own scroll listener. When the last row is on screen and the helper can load more, it adds a
 * loading footer and, in AUTO mode, calls onLoadMore. The caller must then call
 * onLoadMoreCompleted or onLoadMoreFailed so that footer is removed or swapped. The same list also
 * draws an optional sticky header clipped over its top edge, and reports vertical swipes so a top
 * bar can be shown or hidden.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.valsaro.minebex.imageloader.ImageLoader;

public class AutoLoadMoreListView extends PullToRefreshListView {

    public AutoLoadMoreListView(Context context) {
        super(context);
    }

    public AutoLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLoadMoreListView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {
        // overScrollBy only exists from API 9 (GINGERBREAD), so only that subclass forwards
        // overscroll to the outer view. Either way the result is a LoadMoreListView, which the
        // casts in the relay methods below rely on.
        final ListView lv;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            lv = new InternalListViewSDK9(context, attrs);
        else
            lv = new InternalListView(context, attrs);

        return lv;
    }

    public void setOnLoadMoreHelper(OnLoadMoreHelper l) {
        ((LoadMoreListView) mRefreshableView).setOnLoadMoreHelper(l);
    }
    public void onLoadMoreCompleted() {
        ((LoadMoreListView) mRefreshableView).onLoadMoreCompleted();
    }
    public void onLoadMoreFailed() {
        ((LoadMoreListView) mRefreshableView).onLoadMoreFailed();
    }

    /**
     * Updates the "all loaded" footer on the inner list before the base class ends the refresh.
     */
    @Override
    public final void onRefreshComplete() {
        ((LoadMoreListView) mRefreshableView).onRefreshComplete();
        super.onRefreshComplete();
    }

    /**
     * Inner list used on older platforms; it adds the outer view's footer frame lazily and routes
     * empty-view calls through the outer view.
     */
    public class InternalListView extends LoadMoreListView implements EmptyViewMethodAccessor {
        private boolean mAddedLvFooter = false;

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Swallow exceptions thrown by the list while drawing
            try {
                super.dispatchDraw(canvas);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Swallow index errors thrown by the list while handling touches
            try {
                return super.dispatchTouchEvent(ev);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * mAddedLvFooter keeps the frame from being added twice when setAdapter is called again.
         * Because the call goes through LoadMoreListView's counting override, the footer counter
         * stays in step with the list's real footer count.
         */
        @Override
        public void setAdapter(ListAdapter adapter) {
            // Add the Footer View at the last possible moment
            if (null != mLvFooterLoadingFrame && !mAddedLvFooter) {
                addFooterView(mLvFooterLoadingFrame, null, false);
                mAddedLvFooter = true;
            }

            super.setAdapter(adapter);
        }

        /**
         * The outer view decides where the empty view goes and comes back through
         * setEmptyViewInternal, which reaches ListView's own setEmptyView.
         */
        @Override
        public void setEmptyView(View emptyView) {
            AutoLoadMoreListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }

    }


    final class InternalListViewSDK9 extends AutoLoadMoreListView.InternalListView {

        public InternalListViewSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

            // The list's own overscroll result is returned unchanged; the helper only mirrors the
            // deltas onto the outer view.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                    maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverscrollHelper.overScrollBy(AutoLoadMoreListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

            return returnValue;
        }
    }

    /**
     * ListView that triggers paging from its own scroll callbacks, manages loading and "all
     * loaded" footers, decides touch interception by axis, and overdraws a sticky header.
     */
    public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
        protected OnLoadMoreHelper mOnLoadMoreHelper;
        /**
         * AUTO calls onLoadMore as soon as the end is reached; MANUAL only shows a footer that
         * must be tapped.
         */
        protected LoadMode mMode = LoadMode.AUTO;
        protected View mFootView;
        protected int mVisibleItemCount;
        protected int mFirstVisibleItem;
        protected int mTotalItemCount;


        private OnScrollListener mExternalScrollListener;
        private Context mContext;

        /**
         * 滚动过程中暂停图片加载
         */
        private boolean mNeedPauseImageLoader;
        private boolean mNeedImageLoaderDownGrading;
        private boolean mIsFootCompletedViewShow = false;
        /**
         * Last canLoadMore answer seen by modifyFootCompletedView; the "all loaded" footer changes
         * only when the helper's answer differs from this.
         */
        private boolean mCanLoadMore = true;

        private boolean mNeedShowLoadingOnInit = false;
        protected View mFootCompletedView;

        // Touch state
        private static final int TOUCH_STATE_REST = 0;
        private static final int TOUCH_STATE_SCROLLING_X = 1;
        private static final int TOUCH_STATE_SCROLLING_Y = 2;
        private int touchState = TOUCH_STATE_REST;
        private float lastMotionX;
        private float lastMotionY;
        private int touchSlop;
        protected boolean isTouchTop;
        protected boolean isTouchBottom;
        /**
         * Cleared after the first onLoadMoreCompleted, so the init-time footer's count is taken
         * back only once.
         */
        boolean needDescRealFooterCount = true;

        //顶部tab 监听参数
        float lastY=0;
        float lastX=0;
        int minDistance=0;
        private OnExtraTouchListener listener;
        private WrappedHeaderView mStickyHeader;
        private int mStickHeaderHeight;
        private View mLastView;
        private int mLastViewTop;
        private int mLastViewHeight;
        /**
         * Counts footers added through the overriding addFooterView. Loading and "all loaded"
         * footers go through super and are not counted. So while one of them is attached, this
         * differs from getFooterViewsCount and onScroll starts no new load.
         */
        private int mRealFooterCounter = 0;

        /**
         * Area where the sticky header is drawn over the list, kept in list coordinates; it stays
         * empty until a sticky header has been drawn.
         */
        private Rect mStickyHeaderRect = new Rect(0, 0, 0, 0);

        public void setOnExtraTouchListener(OnExtraTouchListener listener) {
            this.listener = listener;
        }

        public LoadMoreListView(Context context) {
            this(context, null);
        }

        public LoadMoreListView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            mContext = context;

            // The attributes must be read before init(), which relies on the loading-on-init and
            // image-loader flags.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
            mIsFootCompletedViewShow = a.getBoolean(R.styleable.PullToRefresh_ptrFootCompleteShow, false);
            mNeedShowLoadingOnInit = a.getBoolean(R.styleable.PullToRefresh_ptrSetLoadingOnInit, false);
            mNeedImageLoaderDownGrading = a.getBoolean(R.styleable.PullToRefresh_ptrImageLoaderDownGrading, false);

            a.recycle();
            init();
        }


        private void init() {
            // Goes through super, because this class's setOnScrollListener only stores an external
            // listener; the list thus always stays its own listener.
            super.setOnScrollListener(this);
            final ViewConfiguration configuration = ViewConfiguration.get(getContext());
            // The paging slop is the distance a finger must travel before checkInMoving treats the
            // gesture as a scroll on an axis.
            touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

            if (mNeedShowLoadingOnInit) {
                // Runs inside the constructor, where no helper is set yet, so the built-in layout
                // for the current mode is used. The one-argument addFooterView goes through the
                // counting override, so this footer is counted.
                addFooterView(getFootView());
            }

            if (mNeedImageLoaderDownGrading) {
                // 4.4以下系统，或内存小于等于128M的手机才启用
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Runtime.getRuntime().maxMemory() <= 128 * 1024 * 1024) {
                    mNeedPauseImageLoader = true;
                }
            }
        }

        /**
         * The listener is kept and called after this list's own handling in both scroll callbacks.
         */
        @Override
        public void setOnScrollListener(OnScrollListener l) {
            mExternalScrollListener = l;
        }

        public void setOnLoadMoreHelper(OnLoadMoreHelper l) {
            mOnLoadMoreHelper = l;
        }

        private boolean isTouchBottom() {
            return isTouchBottom;
        }

        public void setMode(LoadMode mode) {
            mMode = mode;
        }

        public void onRefreshComplete() {
            modifyFootCompletedView();
        }

        /**
         * Called by the owner once a load finishes; it drops the loading footer and refreshes the
         * "all loaded" footer.
         */
        public void onLoadMoreCompleted() {
            if (null != mFootView) {
                // 初始化时加入的footer只计数一次，此处减一
                if (mNeedShowLoadingOnInit && needDescRealFooterCount) {
                    mRealFooterCounter -= 1;
                    needDescRealFooterCount = false;
                }
                // Removed through super, which leaves the counter unchanged, so the init-time
                // footer is taken off by hand just above.
                super.removeFooterView(mFootView);
                mFootView = null;
            }
            modifyFootCompletedView();
        }

        private void modifyFootCompletedView() {
            if (mIsFootCompletedViewShow && mOnLoadMoreHelper != null) {
                // canLoadMore is asked several times here, so the helper must return a stable
                // answer within one call.
                if (mCanLoadMore != mOnLoadMoreHelper.canLoadMore()) {
                    if (mOnLoadMoreHelper.canLoadMore()) {
                        if (null != mFootCompletedView) {
                            super.removeFooterView(mFootCompletedView);
                        }
                    } else {
                        if (null == mFootCompletedView) {
                            mFootCompletedView = LayoutInflater.from(getContext()).inflate(R.layout.load_completed_view, null);
                        }
                        // Added through super as a non-selectable footer, so it is not counted.
                        // The view is inflated once and reused whenever the answer flips.
                        super.addFooterView(mFootCompletedView, null, false);
                    }
                    mCanLoadMore = mOnLoadMoreHelper.canLoadMore();
                }
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            /*
             * This method JUST determines whether we want to intercept the motion.
             * Vertical moves beyond the touch slop are intercepted.
             */

            final int action = MotionEventCompat.getActionMasked(ev);


            final float x = ev.getX();
            final float y = ev.getY();

            if (action == MotionEvent.ACTION_DOWN) {
                super.onInterceptTouchEvent(ev);
                // The down event is also fed to onTouchEvent so the top-bar swipe gets its
                // starting point even when a child later takes the gesture.
                onTouchEvent(ev);
                // Remember location of down touch
                touchState = TOUCH_STATE_REST;

                lastMotionX = x;
                lastMotionY = y;

                return false;
            }

            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    checkInMoving(x, y);
                    // A vertical move beyond the slop is taken from the children; a horizontal one
                    // is left to them.
                    return touchState == TOUCH_STATE_SCROLLING_Y;
                case MotionEvent.ACTION_UP:
                    return touchState == TOUCH_STATE_SCROLLING_Y;
                case MotionEvent.ACTION_CANCEL:
                    touchState = TOUCH_STATE_REST;
                    break;
                default:
                    break;
            }

            return super.onInterceptTouchEvent(ev);
        }
        /**
         * Minimum vertical travel, in pixels, before a swipe reports show or hide to the
         * OnExtraTouchListener.
         */
        public void setMinDistance(int minDistance){
            this.minDistance=minDistance;
        }
        @Override
        public boolean onTouchEvent(MotionEvent ev) {

            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    lastY=ev.getY();
                    lastX=ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    float dy = ev.getY()-lastY;
                    float dx = ev.getX()-lastX;
                    if(null!=listener){
                        // Example with minDistance 50: a release 80 px below the down point and 20
                        // px to the side calls onShowTopBar; 80 px above calls onHideTopBar. A
                        // cancel is measured the same way as an up.
                        if(dy>minDistance&&Math.abs(dy)>Math.abs(dx)){
                            listener.onShowTopBar();
                        }else if(dy<-minDistance&&Math.abs(dy)>Math.abs(dx)){
                            listener.onHideTopBar();
                        }
                    }
                    break;
                default:
                    break;
            }

            return super.onTouchEvent(ev);
        }

        /**
         * Example with touchSlop 16: a move of 20 px in x and 5 px in y sets SCROLLING_X. When
         * both axes pass the slop, Y wins because it is checked last.
         */
        private void checkInMoving(final float x,final float y) {
            final int xDiff = (int) Math.abs(x - lastMotionX);
            final int yDiff = (int) Math.abs(y - lastMotionY);
            final boolean xMoved = xDiff > touchSlop;
            final boolean yMoved = yDiff > touchSlop;
            if (xMoved) {
                // Scroll if the user moved far enough along the X axis
                touchState = TOUCH_STATE_SCROLLING_X;
                lastMotionX = x;
                lastMotionY = y;
            }
            if (yMoved) {
                // Scroll if the user moved far enough along the Y axis
                touchState = TOUCH_STATE_SCROLLING_Y;
                lastMotionX = x;
                lastMotionY = y;
            }
        }

        /**
         * Only acts while a loading footer is attached. It swaps that footer for the tap-to-retry
         * footer, which is added through super and so is not counted.
         */
        public void onLoadMoreFailed() {
            if (null != mFootView) {
                super.removeFooterView(mFootView);
                mFootView = null;
                super.addFooterView(getFootView(LoadMode.MANUAL), null, true);
            }
        }

        private View getFootView() {
            return getFootView(mMode);
        }

        /**
         * 根据模式创建footView
         */
        private View getFootView(LoadMode mode) {
            // A custom footer from the helper is preferred; null falls back to the built-in
            // layout. The result is also stored in mFootView.
            if (mode == LoadMode.AUTO) {
                if (mOnLoadMoreHelper != null) {
                    mFootView = mOnLoadMoreHelper.createCustomLoadingFooter();
                }

                if (mFootView == null) {
                    mFootView = LayoutInflater.from(getContext()).inflate(R.layout.loading_view, null);
                }
            } else {
                if (mOnLoadMoreHelper != null) {
                    mFootView = mOnLoadMoreHelper.createCustomManualLoadingFooter();
                }

                if (mFootView == null) {
                    mFootView = LayoutInflater.from(getContext()).inflate(R.layout.manual_loading_view, null);
                }

                // A tap starts the load itself and puts back the AUTO loading footer in place of
                // the manual one.
                mFootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnLoadMoreHelper.onLoadMore();

                        // This must come before getFootView, which overwrites mFootView with the
                        // new footer.
                        LoadMoreListView.super.removeFooterView(mFootView);

                        LoadMoreListView.super.addFooterView(getFootView(LoadMode.AUTO), null, true);
                    }
                });
            }

            return mFootView;
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            View footView = null;
            // A throwaway header is added so ListView wraps the adapter in its header/footer
            // adapter, letting footers be added after setAdapter; it is removed right after.
            if (getFooterViewsCount() + getHeaderViewsCount() == 0) {
                footView = new View(getContext());
                addHeaderView(footView);
            }
            super.setAdapter(adapter);
            if (footView != null) {
                removeHeaderView(footView);
            }
        }

        /**
         * Bypasses the temporary-header step above.
         */
        public void setSuperAdapter(ListAdapter adapter) {
            super.setAdapter(adapter);
        }

        /**
         * 添加footer并计数
         */
        @Override
        public void addFooterView(View v, Object data, boolean isSelectable) {
            // Every footer added through this path raises mRealFooterCounter; the loading and "all
            // loaded" footers skip it by calling super.
            super.addFooterView(v, data, isSelectable);
            this.mRealFooterCounter++;
        }

        @Override
        public boolean removeFooterView(View v) {
            // Only a footer that was really attached lowers the count.
            boolean removed = super.removeFooterView(v);
            if (removed) {
                mRealFooterCounter--;
            }
            return removed;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Top and bottom flags are only set once scrolling has stopped, or on a fling on API
            // 8; during any other motion both are false.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING && Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
                isTouchTop = (mFirstVisibleItem == 0);
                isTouchBottom = (mVisibleItemCount + mFirstVisibleItem == mTotalItemCount && mFirstVisibleItem > 0);
            } else {
                isTouchBottom = isTouchTop = false;
            }
            // When enabled in init, image loading pauses during a fling and resumes at rest.
            if (mNeedPauseImageLoader) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        ImageLoader.resumeLoading(mContext);
                        break;
                    case SCROLL_STATE_FLING:
                        ImageLoader.pauseLoading(mContext);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            if (mExternalScrollListener != null) {
                mExternalScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        /**
         * onScrollStateChanged reads the three values stored here.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            mVisibleItemCount = visibleItemCount;
            mFirstVisibleItem = firstVisibleItem;
            mTotalItemCount = totalItemCount;

            final int footerViewsCount = getFooterViewsCount();

            // Equal counts mean no uncounted loading or "all loaded" footer is attached.
            if (mRealFooterCounter == footerViewsCount) {
                // Example: first 10, visible 5, total 15 gives 15 == 15, so the end is reached. A
                // list that fits on one screen has first 0 and never triggers.
                if (visibleItemCount + firstVisibleItem == totalItemCount && mFirstVisibleItem > 0) {
                    if (mOnLoadMoreHelper != null && mOnLoadMoreHelper.canLoadMore()) {
                        if (mFootView == null) {
                            // Added only when no loading footer exists yet; through super so it is
                            // not counted.
                            super.addFooterView(getFootView(), null, true);
                        }

                        if (mMode == LoadMode.AUTO) {
                            mOnLoadMoreHelper.onLoadMore();
                        }
                    }
                }
            }

            if (mExternalScrollListener != null) {
                mExternalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

        }

        /**
         * The view is wrapped so the list can measure its height and lay it out freely during
         * drawing.
         */
        public void setStickyHeader(View view) {
            mStickyHeader = new WrappedHeaderView(view.getContext());
            mStickyHeader.addView(view);
            addHeaderView(mStickyHeader);
        }

        /**
         * Walks children from index 1, looking for the previous first view. It returns -1 when v
         * is not found or once the passed heights exceed 300 px, and the caller then falls back to
         * its own estimate.
         */
        private int calculateScrollDown(View v, int top) {
            int childCount = getChildCount();
            int scrolledDown = 0;
            for (int i = 1; i < childCount; i++) {
                if (getChildAt(i) == v) {
                    return getChildAt(i).getTop() - top;
                }
                scrolledDown += getChildAt(i).getHeight();
                if (scrolledDown > 300) break;
            }
            return -1;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // A header with top padding left over from sticky drawing, which has now scrolled back
            // into the list, gets its padding reset and is laid out again at its own place.
            if (mStickyHeader != null && mStickyHeader.getTop() > 0 && mStickyHeader.getPaddingTop() > 0) {
                mStickyHeaderRect.top = mStickyHeader.getTop();
                mStickyHeaderRect.bottom = mStickyHeaderRect.top + mStickHeaderHeight;
                mStickyHeader.setPadding(0, 0, 0, 0);
                mStickyHeader.layout(mStickyHeaderRect.left, mStickyHeaderRect.top, mStickyHeaderRect.right, mStickyHeaderRect.bottom);
            }

            // The sticky header is drawn after the children so it paints over them.
            super.dispatchDraw(canvas);

            if (mStickyHeader != null) {
                drawStickyHeader(canvas);
            }
        }

        /**
         * mStickyHeaderRect.bottom holds how many pixels of the header show at the list's top,
         * from 0 to the header height, and moves with each frame's scroll delta.
         */
        private void drawStickyHeader(Canvas canvas) {
            View firstView = getChildAt(0);

            // The header sits at the top in its own place and nothing of it is pinned yet, so only
            // the first view is remembered.
            if (mStickyHeader == firstView && mStickyHeaderRect.bottom == 0) {
                mLastView = firstView;
                return;
            }

            // The header is still below the top edge and is drawn in its normal place.
            if (mStickyHeader.getTop() > 0) return;

            int scrolledDown;

            // With the same first view as last frame, the scroll delta is simply how far its top
            // moved.
            if (mLastView == firstView) {
                scrolledDown = firstView.getTop() - mLastViewTop;
            } else {
                scrolledDown = calculateScrollDown(mLastView, mLastViewTop);
                // Fallback estimate when the old first view is gone: its previous bottom edge
                // compared with the new first view's top.
                if (scrolledDown < 0) scrolledDown = firstView.getTop() - mLastViewTop - mLastViewHeight;
            }

            mLastViewTop = firstView.getTop();
            mLastViewHeight = firstView.getHeight();
            mLastView = firstView;

            // Example with header height 100: bottom 0 and content moved down 30 px gives bottom
            // 30, and in the last branch below top becomes -70. Only the lower 30 px are then
            // visible inside the clip.
            mStickyHeaderRect.bottom += scrolledDown;

            // Clamped so the header is never shown beyond its full height or hidden below zero.
            if (mStickyHeaderRect.bottom >= mStickHeaderHeight) {
                mStickyHeaderRect.bottom = mStickHeaderHeight;
            } else if (mStickyHeaderRect.bottom < 0) {
                mStickyHeaderRect.bottom = 0;
            }

            // When the header is still the first or second child, the rect is tied to the next
            // child's top so it moves with the list instead of overlapping it.
            if (mStickyHeader == firstView) {
                mStickyHeaderRect.top = getChildAt(1).getTop() - mStickHeaderHeight;
            } else if (mStickyHeader == getChildAt(1)) {
                mStickyHeaderRect.bottom = getChildAt(2).getTop();
                mStickyHeaderRect.top = mStickyHeaderRect.bottom - mStickHeaderHeight;
            } else {
                mStickyHeaderRect.top = mStickyHeaderRect.bottom - mStickHeaderHeight;
            }

            mStickyHeaderRect.right = getRight();
            // Any extra height of the rect beyond the header becomes top padding, pushing the
            // content to the rect's bottom.
            int padding = mStickyHeaderRect.height() - mStickHeaderHeight;
            mStickyHeader.setPadding(0, padding, 0, 0);
            mStickyHeader.layout(mStickyHeaderRect.left, mStickyHeaderRect.top, mStickyHeaderRect.right, mStickyHeaderRect.bottom);

            // The clip limits drawing to the rect, so nothing below it is covered.
            if (mStickyHeaderRect.bottom > 0) {
                canvas.save();
                canvas.clipRect(mStickyHeaderRect);
                drawChild(canvas, mStickyHeader, 0);
                canvas.restore();
            }
        }

        /**
         * Container for the sticky header view; its height is measured here and its position is
         * set only by the list.
         */
        private class WrappedHeaderView extends LinearLayout {

            public WrappedHeaderView(Context context) {
                super(context);
            }

            public WrappedHeaderView(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
            }

            public WrappedHeaderView(Context context, AttributeSet attrs) {
                super(context, attrs);
            }

            /**
             * Ignored, so the padding changes made in drawStickyHeader do not start new layout
             * passes while drawing.
             */
            @Override
            public void requestLayout() {
                // Layout is driven by the list's drawing of the sticky header
            }

            /**
             * Takes the wrapped child's measured height as the sticky height; the child at index 0
             * must exist, which setStickyHeader ensures.
             */
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                View view = getChildAt(0);
                mStickHeaderHeight = view.getMeasuredHeight();
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {

            // Touches inside the pinned area go to the header first. An empty rect contains no
            // point, so this only happens after a sticky header has been drawn.
            if (mStickyHeaderRect.contains((int) ev.getX(), (int) ev.getY())) {
                ev.offsetLocation(-mStickyHeader.getLeft(), -mStickyHeader.getTop());
                boolean handled = mStickyHeader.dispatchTouchEvent(ev);
                ev.offsetLocation(mStickyHeader.getLeft(), mStickyHeader.getTop());
                if (handled)
                    return true;
            }

            return super.dispatchTouchEvent(ev);
        }

    }

    /**
     * Told by onTouchEvent when a finished vertical swipe passes minDistance.
     */
    public interface OnExtraTouchListener{
        void onShowTopBar();
        void onHideTopBar();
    }

    public static enum LoadMode {
        AUTO, MANUAL
    }

    /**
     * Hooks for paging: canLoadMore is asked from onScroll and modifyFootCompletedView, and
     * onLoadMore starts the fetch. The two footer factories return null by default, which selects
     * the built-in layouts.
     */
    public static abstract class OnLoadMoreHelper {

        public abstract void onLoadMore();

        public abstract boolean canLoadMore();

        public View createCustomLoadingFooter() {
            return null;
        }

        public View createCustomManualLoadingFooter() {
            return null;
        }
    }
}
