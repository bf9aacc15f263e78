/*
 * Follows the same mapping as ListLoadingView, but calls the load-more completion and failure
 * methods directly on an AutoLoadMoreListView rather than on an adapter.
 */
package com.valsaro.minebex.frame.loadstrategy;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;

public class ListViewLoadingView extends LoadingView {

    private AutoLoadMoreListView listView;
    public ListViewLoadingView(AutoLoadMoreListView listView) {
        this.listView = listView;
    }

    @Override
    public void start() {

    }

    @Override
    public void onData(Object data) {
        // Any data, even null, counts as completion; the payload is not examined.
        if (listView != null) {
            listView.onLoadMoreCompleted();
        }
    }

    @Override
    public void onError() {
        if (listView != null) {
            listView.onLoadMoreFailed();
        }
    }

    @Override
    public void dismiss() {

    }
}
