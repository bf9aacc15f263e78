/*
 * Chooses one loading-feedback strategy for each request. create reads the request's loading type
 * and the CallbackListener's views, and returns a dialog, list-footer or empty-view
 * implementation, or a shared do-nothing instance when nothing fits. Callers then drive the
 * returned object: start when the request begins, onData or onError when it ends, and dismiss to
 * release it.
 */
package com.valsaro.minebex.frame.loadstrategy;

import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.minebex.frame.CallbackListener;
import com.valsaro.minebex.frame.Request;
import com.valsaro.minebex.frame.adapter.OnLoadMoreListener;

import java.util.Map;

public abstract class LoadingView {
    public static LoadingView create(Request request, Map<String, Request> requestMap, CallbackListener listener) {
        switch (request.getLoadingType()) {
            case 1:
                return new DialogLoadingView(listener.getLoadingDialog(request), requestMap);
            case 2:
                // For type 2 the refresh view decides the strategy. An AutoLoadMoreListView is
                // driven directly. A PullToRefreshRecyclerView qualifies only when its adapter
                // implements OnLoadMoreListener.
                PullToRefreshBase<?> refreshView = listener.getRefreshView();
                if (refreshView instanceof AutoLoadMoreListView) {
                    return new ListViewLoadingView(((AutoLoadMoreListView) refreshView));
                } else if (refreshView instanceof PullToRefreshRecyclerView) {
                    RecyclerView.Adapter adapter = ((PullToRefreshRecyclerView) refreshView).getRefreshableView().getAdapter();
                    if (adapter instanceof OnLoadMoreListener) {
                        return new ListLoadingView((OnLoadMoreListener) adapter);
                    }
                }
                // Any other view, a null view or a non-matching adapter falls back to NO_OP, as
                // does an unknown type value below, so create never returns null.
                return NO_OP;
            case 3:
                return new EmptyLoadingView(listener);
        }

        return NO_OP;
    }

    public abstract void start();

    public abstract void onData(Object data);

    public abstract void onError();

    public abstract void dismiss();

    /**
     * Shared instance whose four callbacks do nothing, so callers can run the whole lifecycle
     * without null checks.
     */
    private static LoadingView NO_OP = new LoadingView() {
        @Override
        public void start() {

        }

        @Override
        public void onData(Object data) {

        }

        @Override
        public void onError() {

        }

        @Override
        public void dismiss() {

        }
    };
}
