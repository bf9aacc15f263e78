/*
 * Wraps a subclass-provided header view in a pull-to-refresh ScrollView and reloads it through one
 * request. The subclass supplies both the request and its response listener, so all data handling
 * happens there; this class only sends the request on refresh. createView must run before refresh
 * so requestListener is set, and setControlManager must be called first because refresh uses it
 * directly.
 */
package com.valsaro.minebex.frame.viewstrategy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valsaro.minebex.basesdk.R;
import com.valsaro.minebex.frame.ControlManager;
import com.valsaro.minebex.frame.Request;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.views.EmptyView;

public abstract class PullScrollView<D> implements ViewTemple {
    protected PullToRefreshScrollView pullRefreshScrollView;
    protected ScrollView scrollView;
    protected EmptyView emptyView;
    protected ApiRequestListener<D> requestListener;
    /**
     * Private, unlike the other fields, so subclasses can send requests only through refresh.
     */
    private ControlManager controlManager;

    public PullScrollView() {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = null;
        if (container == null) {
            view = inflater.inflate(R.layout.page_pull_scroll, null);
        } else {
            view = inflater.inflate(R.layout.page_pull_scroll, container, false);
        }
        pullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_scroll);
        emptyView = (EmptyView) view.findViewById(R.id.ev_empty);
        scrollView = pullRefreshScrollView.getRefreshableView();
        View headerView = createHeaderView(inflater, scrollView);
        if (headerView != null) {
            // The header is added straight into the ScrollView; since a ScrollView takes a single
            // direct child, all scrolling content belongs inside this one view.
            scrollView.addView(headerView);
        }

        pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refresh();
                pullRefresh();
            }
        });

        requestListener = generateRequestListener();
        return view;
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    protected abstract Request<D> createRequest();
    protected abstract ApiRequestListener<D> generateRequestListener();
    protected void pullRefresh() {

    }

//    ==============
    @Override
    public PullToRefreshBase getPullToRefreshView() {
        return pullRefreshScrollView;
    }

    @Override
    public EmptyView getEmptyView() {
        return emptyView;
    }

    @Override
    public void setControlManager(ControlManager controlManager) {
        this.controlManager = controlManager;
    }

    @Override
    public void refresh() {
        Request<D> request = createRequest();
        if (request != null) {
            // Unlike the list views, every refresh uses loading type 3, including a pull over
            // content already shown.
            request.setLoadingType(3);
            request.setRequestListener(requestListener);
            controlManager.addRequest(request);
        }
    }

    @Override
    public void destroy() {
        // Only the listener is dropped; the views and controlManager stay referenced.
        requestListener = null;
    }

}
