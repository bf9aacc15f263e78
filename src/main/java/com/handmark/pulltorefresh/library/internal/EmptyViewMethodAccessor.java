/*
 * Implemented by inner adapter views whose setEmptyView is routed through the pull-to-refresh
 * container: the container places the empty view and then calls setEmptyViewInternal, which
 * reaches the adapter view's own setEmptyView.
 */
package com.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    void setEmptyViewInternal(View emptyView);

    void setEmptyView(View emptyView);
}
