/*
 * Container that holds one scrollable view (built by the subclass in createRefreshableView) between
 * a header and a footer loading layout. When the inner view is at its start (or end) and the finger
 * keeps pulling, the container itself scrolls to uncover the header (or footer). Released past the
 * loading layout's size, it enters REFRESHING and calls the refresh listener; onRefreshComplete
 * scrolls back and resets. The loading layout class comes from PtrConfig.
 */
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.config.PtrConfig;
import com.handmark.pulltorefresh.library.internal.BaseLoadingLayout;

/**
 * T is the inner scrolling view. The container's own scroll position, scrollY when vertical and
 * scrollX when horizontal, is the pull distance: negative toward the header and positive toward
 * the footer.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The finger distance is divided by this, so 300px of finger travel moves the container 150px;
     * setHeaderScroll also caps the scroll at the container size divided by it.
     */
    static final float FRICTION = 2.0f;
    /**
     * Duration of every animated scroll made through smoothScrollTo.
     */
    static final int SMOOTH_SCROLL_DURATION_MS = 200;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        public static Mode getDefault() {
            return PULL_FROM_START;
        }

        /**
         * DISABLED and MANUAL_REFRESH_ONLY make both touch methods return false at once, so for
         * them only setRefreshing starts a refresh.
         */
        boolean permitsPullToRefresh() {
            return this != DISABLED && this != MANUAL_REFRESH_ONLY;
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        /**
         * MANUAL_REFRESH_ONLY shows only the footer, and onRefreshing scrolls toward it.
         */
        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private BaseLoadingLayout mHeaderLayout;
    private BaseLoadingLayout mFooterLayout;

    private Mode mMode = Mode.getDefault();
    /**
     * The side of the active or most recent pull. It is never BOTH: init and updateUIForMode map
     * BOTH to PULL_FROM_START, and checkStartDrag picks the side as each drag starts.
     */
    private Mode mCurrentMode;
    private State mState = State.RESET;
    /**
     * When false, any refresh swallows every move, since onInterceptTouchEvent claims MOVE events
     * and onTouchEvent returns true, so the inner view cannot scroll.
     */
    private boolean mScrollingWhileRefreshingEnabled = false;
    /**
     * True from the start of a drag until UP, CANCEL or a RESET.
     */
    private boolean mIsBeingDragged = false;
    /**
     * The initial values are fixed at DOWN and pullEvent measures from them to the last values;
     * the last values move at drag start and on each move.
     */
    private float mInitialMotionX, mInitialMotionY, mLastMotionX, mLastMotionY;
    private int mTouchSlop;
    private ValueAnimator mScrollAnimator;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        // Set before init, which uses it to choose mCurrentMode and which loading layouts to add.
        mMode = mode;
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // Abstract methods run here, inside the constructor, before the subclass's own field
        // initialisers have run, so their implementations must not depend on subclass fields.
        setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
        setGravity(Gravity.CENTER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mCurrentMode = mMode == Mode.BOTH ? Mode.PULL_FROM_START : mMode;

        // Built before any call to addView, so that children inflated from XML later find the
        // inner view and go into it.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START);
        mFooterLayout = createLoadingLayout(context, Mode.PULL_FROM_END);

        boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
        LinearLayout.LayoutParams wrapperParams = vertical
                ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f)
                : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        // Uses super.addView because this class's own addView forwards into the inner view;
        // updateUIForMode then puts the header at index 0 and the footer at the end.
        super.addView(mRefreshableViewWrapper, -1, wrapperParams);
        updateUIForMode();
    }

    protected BaseLoadingLayout createLoadingLayout(Context context, Mode mode) {
        try {
            // The configured class needs a public constructor taking (Context, Mode, Orientation,
            // AttributeSet), since getConstructor finds only public ones; any failure surfaces
            // from this view's constructor as IllegalStateException.
            return PtrConfig.getInstance().getLoadingLayoutCls()
                    .getConstructor(Context.class, Mode.class, Orientation.class, AttributeSet.class)
                    .newInstance(context, mode, getPullToRefreshScrollDirection(), null);
        } catch (Exception e) {
            throw new IllegalStateException("loading layout cannot be built", e);
        }
    }

    /**
     * Children declared inside a pull-to-refresh view in XML go into the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // If the inner view is not a ViewGroup, adding a child throws.
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public BaseLoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final State getState() {
        return mState;
    }

    public void setMode(Mode mode) {
        if (mode != mMode) {
            // Re-lays out the loading layouts and resets mCurrentMode, but leaves mState as it is.
            mMode = mode;
            updateUIForMode();
        }
    }

    public final boolean isPullToRefreshEnabled() {
        return mMode.permitsPullToRefresh();
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Only one kind of listener is held at a time; setting either one clears the other.
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * Starts a refresh from code, showing the loading layout of the current side, as if the user had pulled and released.
     */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    public final void setRefreshing(boolean doScroll) {
        // Ignored while a refresh runs. With doScroll false the container stays where it is, yet
        // the listener is still called.
        if (!isRefreshing()) {
            setState(State.MANUAL_REFRESHING, doScroll);
        }
    }

    public void onRefreshComplete() {
        if (isRefreshing()) {
            // RESET resets both loading layouts and animates the scroll back to 0; nothing happens
            // if no refresh is running.
            setState(State.RESET, true);
        }
    }

    /**
     * Puts the loading layouts on the sides that the mode allows and hides them beyond the edges
     * with negative padding.
     */
    protected void updateUIForMode() {
        // Removing first means repeated calls never add a layout twice, and a side the mode no
        // longer shows stays removed.
        if (mHeaderLayout.getParent() == this) {
            removeViewInLayout(mHeaderLayout);
        }
        if (mMode.showHeaderLoadingLayout()) {
            super.addView(mHeaderLayout, 0, loadingLayoutParams());
        }
        if (mFooterLayout.getParent() == this) {
            removeViewInLayout(mFooterLayout);
        }
        if (mMode.showFooterLoadingLayout()) {
            super.addView(mFooterLayout, -1, loadingLayoutParams());
        }
        refreshLoadingViewsSize();
        // BOTH starts on the header side until checkStartDrag picks a side.
        mCurrentMode = mMode != Mode.BOTH ? mMode : Mode.PULL_FROM_START;
    }

    private LinearLayout.LayoutParams loadingLayoutParams() {
        return getPullToRefreshScrollDirection() == Orientation.VERTICAL
                ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    protected final void refreshLoadingViewsSize() {
        // Negative padding equal to each content size pushes the header above the top edge and the
        // footer below the bottom; with a 60px header the top padding is -60, and scrollY -60
        // uncovers it fully. It is recomputed on every size change so that the padding follows the
        // current content sizes.
        int header = mMode.showHeaderLoadingLayout() ? mHeaderLayout.getContentSize() : 0;
        int footer = mMode.showFooterLoadingLayout() ? mFooterLayout.getContentSize() : 0;
        if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
            setPadding(getPaddingLeft(), -header, getPaddingRight(), -footer);
        } else {
            setPadding(-header, getPaddingTop(), -footer, getPaddingBottom());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLoadingViewsSize();
    }

    private boolean isReadyForPull() {
        switch (mMode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                return isReadyForPullStart() || isReadyForPullEnd();
            default:
                // DISABLED and MANUAL_REFRESH_ONLY never count as ready.
                return false;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // With pulling disabled, children receive every touch untouched.
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        final int action = event.getActionMasked();
        // Ends the drag and returns false so that the child still receives its UP.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once dragging, every later event is claimed; Android then sends the child a CANCEL and
        // routes the rest to onTouchEvent.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // While a refresh runs, moves are stolen unless scrolling during refresh has been
                // enabled.
                if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
                    return true;
                }
                checkStartDrag(event);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Records the starting point only when the inner view is at an edge the mode
                // allows.
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = mInitialMotionX = event.getX();
                    mIsBeingDragged = false;
                }
                break;
            }
        }
        return mIsBeingDragged;
    }

    /**
     * Starts a drag once the finger has moved past the touch slop, mostly along the pull axis,
     * towards a side the mode allows and whose edge the inner view has reached.
     */
    private void checkStartDrag(MotionEvent event) {
        if (!isReadyForPull()) {
            return;
        }
        final float x = event.getX(), y = event.getY();
        final float diff, oppositeDiff;
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            diff = x - mLastMotionX;
            oppositeDiff = y - mLastMotionY;
        } else {
            diff = y - mLastMotionY;
            oppositeDiff = x - mLastMotionX;
        }
        // With a slop of 8px on a vertical view, a move of +20px down and 5px sideways passes both
        // tests, since 20 > 8 and 20 > 5. The initial point stays at DOWN, so the first pullEvent
        // already counts the slop distance.
        if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(oppositeDiff)) {
            // A positive diff, the finger moving down or right, pulls the header; a negative one
            // pulls the footer.
            if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                mLastMotionY = y;
                mLastMotionX = x;
                mIsBeingDragged = true;
                if (mMode == Mode.BOTH) {
                    mCurrentMode = Mode.PULL_FROM_START;
                }
            } else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                mLastMotionY = y;
                mLastMotionX = x;
                mIsBeingDragged = true;
                if (mMode == Mode.BOTH) {
                    mCurrentMode = Mode.PULL_FROM_END;
                }
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
            return true;
        }
        // Refuses a DOWN that began at a screen edge.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    // This view took the gesture itself (no child wanted it): it decides here.
                    checkStartDrag(event);
                } else {
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Returning true keeps the rest of the gesture here when no child took the DOWN.
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = mInitialMotionX = event.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A release past the threshold refreshes only when a listener is set; without
                    // one it falls through to RESET.
                    if (mState == State.RELEASE_TO_REFRESH
                            && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
                        setState(State.REFRESHING, true);
                        return true;
                    }
                    // A drag made during a refresh scrolls back to 0 and leaves the state
                    // REFRESHING.
                    if (isRefreshing()) {
                        smoothScrollTo(0);
                        return true;
                    }
                    // A release short of the threshold resets the layouts and scrolls back.
                    setState(State.RESET, true);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Moves the container by the pulled distance, divided by FRICTION, and switches between
     * "pull" and "release" once that distance passes the loading layout's size.
     */
    private void pullEvent() {
        final float initialMotionValue, lastMotionValue;
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            initialMotionValue = mInitialMotionX;
            lastMotionValue = mLastMotionX;
        } else {
            initialMotionValue = mInitialMotionY;
            lastMotionValue = mLastMotionY;
        }
        final int newScrollValue;
        final int itemDimension;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            // The footer side gives a positive scroll: with an initial 500 and a last 320, (500 -
            // 320) / 2 = 90; moving back past the start clamps to 0.
            newScrollValue = Math.round(Math.max(initialMotionValue - lastMotionValue, 0) / FRICTION);
            itemDimension = mFooterLayout.getContentSize();
        } else {
            // The header side gives a negative scroll: with an initial 200 and a last 350, -150 /
            // 2 = -75.
            newScrollValue = Math.round(Math.min(initialMotionValue - lastMotionValue, 0) / FRICTION);
            itemDimension = mHeaderLayout.getContentSize();
        }
        setHeaderScroll(newScrollValue);

        if (newScrollValue != 0 && !isRefreshing()) {
            // The max(…, 1) guards against a zero size; a 75px pull on a 60px layout gives a scale
            // of 1.25.
            float scale = Math.abs(newScrollValue) / (float) Math.max(itemDimension, 1);
            currentLoadingLayout().onPull(scale);
            // PULL_TO_REFRESH is entered while the pull is within the layout size, and
            // RELEASE_TO_REFRESH only from PULL_TO_REFRESH once the pull passes it, so a release
            // at exactly the layout size does not refresh.
            if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
                setState(State.PULL_TO_REFRESH, false);
            } else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
                setState(State.RELEASE_TO_REFRESH, false);
            }
        }
    }

    private BaseLoadingLayout currentLoadingLayout() {
        return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
    }

    protected final void setHeaderScroll(int value) {
        // Caps the scroll at plus or minus half the container size, so a height of 800 allows -400
        // to 400; before layout the size is 0 and no cap applies.
        int size = getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? getWidth() : getHeight();
        int max = Math.round(size / FRICTION);
        if (max > 0) {
            value = Math.min(max, Math.max(-max, value));
        }
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            scrollTo(value, 0);
        } else {
            scrollTo(0, value);
        }
    }

    final void setState(State state, boolean doScroll) {
        // doScroll matters only for REFRESHING and MANUAL_REFRESHING; PULL_TO_REFRESH and
        // RELEASE_TO_REFRESH never scroll, and OVERSCROLLING only stores the state.
        mState = state;
        switch (state) {
            case RESET:
                // Clearing the drag flag here also ends a drag in progress when the reset comes
                // from code.
                mIsBeingDragged = false;
                mHeaderLayout.reset();
                mFooterLayout.reset();
                smoothScrollTo(0);
                break;
            case PULL_TO_REFRESH:
                currentLoadingLayout().pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                currentLoadingLayout().releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                onRefreshing(doScroll);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading layout of the current side in its refreshing look, keeps it uncovered and
     * tells the listener.
     */
    protected void onRefreshing(boolean doScroll) {
        // Every loading layout the mode shows takes its refreshing look, whichever side triggered
        // the refresh.
        if (mMode.showHeaderLoadingLayout()) {
            mHeaderLayout.refreshing();
        }
        if (mMode.showFooterLoadingLayout()) {
            mFooterLayout.refreshing();
        }
        if (doScroll) {
            // A positive target uncovers the footer and a negative one the header; with a 60px
            // header the container animates to -60.
            smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END || mCurrentMode == Mode.MANUAL_REFRESH_ONLY
                    ? mFooterLayout.getContentSize() : -mHeaderLayout.getContentSize());
        }
        callRefreshListener();
    }

    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            // Any current side other than PULL_FROM_END, MANUAL_REFRESH_ONLY included, is reported
            // as a pull down.
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    protected final void smoothScrollTo(int scrollValue) {
        if (mScrollAnimator != null) {
            // Cancels a running animation first so that two animators never fight over the scroll;
            // the new animation starts from wherever that one stopped.
            mScrollAnimator.cancel();
        }
        final int from = getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? getScrollX() : getScrollY();
        // Already at the target: the earlier animation is still cancelled, but no new one starts.
        if (from == scrollValue) {
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(from, scrollValue);
        mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setHeaderScroll, so the half-size cap applies to
                // animated scrolls too.
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }
}
