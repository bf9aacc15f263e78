/*
 * Mirrors a fling that runs past the start or end of an inner scrolling view onto its
 * PullToRefreshBase container: the container is moved by the overshoot (state OVERSCROLLING),
 * uncovering the edge loading layout, and then springs back (RESET).
 */
package com.handmark.pulltorefresh.library;

public final class OverscrollHelper {

    private OverscrollHelper() {
    }

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
                                    boolean isTouchEvent) {
        final boolean horizontal = view.getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.HORIZONTAL;
        final int delta = horizontal ? deltaX : deltaY;
        final int scroll = horizontal ? scrollX : scrollY;
        // Only flings (not drags, which the container handles itself) outside a refresh.
        if (isTouchEvent || !view.isPullToRefreshEnabled() || view.isRefreshing()) {
            return;
        }
        final PullToRefreshBase.Mode mode = view.getMode();
        final int newScroll = delta + scroll;
        if (delta != 0 && ((newScroll < 0 && mode.showHeaderLoadingLayout())
                || (newScroll > 0 && mode.showFooterLoadingLayout()))) {
            view.setState(PullToRefreshBase.State.OVERSCROLLING, false);
            view.setHeaderScroll(newScroll);
            view.setState(PullToRefreshBase.State.RESET, true);
        }
    }
}
