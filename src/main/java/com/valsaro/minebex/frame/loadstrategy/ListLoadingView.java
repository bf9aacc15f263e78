/*
 * Forwards a request's outcome to a RecyclerView adapter that implements OnLoadMoreListener. Any
 * data, even null, reports completion, and an error reports failure. start and dismiss do nothing.
 */
package com.valsaro.minebex.frame.loadstrategy;

import com.valsaro.minebex.frame.adapter.OnLoadMoreListener;

public class ListLoadingView extends LoadingView {
    private OnLoadMoreListener loadMoreListener;

    public ListLoadingView(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void start() {

    }

    @Override
    public void onData(Object data) {
        // The payload is never examined.
        if (this.loadMoreListener != null) {
            loadMoreListener.onLoadMoreCompleted();
        }
    }

    @Override
    public void onError() {
        if (this.loadMoreListener != null) {
            loadMoreListener.onLoadMoreFailed();
        }
    }

    @Override
    public void dismiss() {

    }
}
