/*
 * Builds a pull-to-refresh list that loads pages from a subclass-made request and appends each
 * page to one shared item list. createView inflates the layout, wires the adapter, the refresh and
 * load-more listeners, and creates the response listener; setControlManager must be called before
 * any request is sent. refresh resets page to 1 and sends the first request, and the auto-load
 * helper sends the current page whenever the auto-load view asks for more while canLoadMore holds.
 * The response listener advances page, fills data and turns canLoadMore off on an empty page, so
 * refresh and load-more share page and canLoadMore.
 */
package com.valsaro.minebex.frame.viewstrategy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.minebex.adapter.BaseListAdapter;
import com.valsaro.minebex.analyse.PageComponent;
import com.valsaro.minebex.basesdk.R;
import com.valsaro.minebex.frame.ControlManager;
import com.valsaro.minebex.frame.Request;
import com.valsaro.minebex.frame.adapter.ComponentProvider;
import com.valsaro.minebex.frame.model.ListModel;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.views.BackToTopButton;
import com.valsaro.minebex.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

public abstract class PageListView<D, M> implements ComponentProvider, ViewTemple {
    protected AutoLoadMoreListView autoLoadListView;
    protected ListView listView;
    protected List<D> data;
    protected BaseListAdapter<D> adapter;
    protected EmptyView emptyView;
    protected ControlManager controlManager;
    protected ApiRequestListener<M> requestListener;
    protected BackToTopButton backToTopButton;

    @Override
    public PageComponent getComponent() {
        return adapter;
    }

    /**
     * Pages count from 1. Example: refresh returns 20 items, so data holds 20 and page becomes 2;
     * the next load-more asks for page 2; an empty reply then sets canLoadMore false and page
     * stays 2.
     */
    protected ApiRequestListener<M> generateRequestListener() {
        return new ApiRequestListener<M>() {
            @Override
            public void onSuccess(M ret) {
                if (this != requestListener) {
                    return;
                }
                List<D> list = null;
                // A response that is neither a List nor a ListModel returns at once, leaving page,
                // data and canLoadMore untouched.
                if (ret instanceof List) {
                    list = (List<D>) ret;
                } else if(ret instanceof ListModel) {
                    ListModel it = (ListModel) ret;
                    list = it.getList();
                } else {
                    return;
                }
                // page is still 1 only for the first response after refresh, so old items are
                // dropped before the new page is added; an empty first page therefore clears data
                // and stops further loading.
                if (page == 1) {
                    data.clear();
                }
                if (list != null && !list.isEmpty()) {
                    page++;
                    data.addAll(list);
                    // judgeCanLoadMore runs after page has advanced, so an override sees the new
                    // page value and can turn canLoadMore off early; by default only an empty page
                    // stops loading.
                    judgeCanLoadMore(ret);
                    adapter.notifyDataSetChanged();
                } else {
                    canLoadMore = false;
                    adapter.notifyDataSetChanged();
                }

            }
            @Override
            public void onError(Exception e) {

            }
            @Override
            public void onComplete() {

            }
        };
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = null;
        // With no container the layout is inflated without a parent; otherwise the container
        // supplies layout params but the view is not attached.
        if (container == null) {
            view = inflater.inflate(R.layout.page_load_more_list, null);
        } else {
            view = inflater.inflate(R.layout.page_load_more_list, container, false);
        }
        autoLoadListView = (AutoLoadMoreListView) view.findViewById(R.id.auto_load);
        emptyView = (EmptyView) view.findViewById(R.id.ev_empty);
        listView = autoLoadListView.getRefreshableView();
        backToTopButton = (BackToTopButton) view.findViewById(R.id.back_top);

        View headerView = createHeaderView(inflater, listView);
        if (headerView != null) {
            // The header is added as non-selectable and before setAdapter; onItemClick subtracts
            // the header count to map taps back to adapter positions.
            listView.addHeaderView(headerView, null, false);
        }
        listView.setEmptyView(emptyView);

        adapter = createListAdapter();
        // Responses edit data in place and then only notify the adapter, so data must be the same
        // list the adapter shows; if the adapter has no list, one is created and handed to it.
        data = adapter.getItems();
        if (data == null) {
            data = new ArrayList<>();
            adapter.setItems((ArrayList<D>)data);
        }
        listView.setAdapter(adapter);

        autoLoadListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
                // pullRefresh is a hook that runs only on a user pull, after the refresh request
                // has been queued.
                pullRefresh();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Example: with one header, a tap at list position 3 maps to item 2; taps on
                    // the header (-1) or past the items are ignored, and exceptions from itemClick
                    // are caught.
                    int position = i - listView.getHeaderViewsCount();
                    if (position >= 0 && position < adapter.getCount()) {
                        itemClick(position, adapter.getItem(position));
                    }
                } catch (Exception e) {
                }
            }
        });

        autoLoadListView.setOnLoadMoreHelper(new AutoLoadMoreListView.OnLoadMoreHelper() {
            @Override
            public boolean canLoadMore() {
                return canLoadMore;
            }

            @Override
            public void onLoadMore() {
                // Requests the page the last non-empty response advanced to, using loading type 2
                // and the shared listener.
                Request<M> request = createPageRequest(page);
                if (request != null) {
                    request.setLoadingType(2);
                    request.setRequestListener(requestListener);
                    controlManager.addRequest(request);
                }
            }
        });

        // requestListener is first set here, so requests are meant to be sent after createView
        // returns.
        requestListener = generateRequestListener();
        return view;
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    protected void itemClick(int position, D item) {

    }
    /**
     * 判断是否可以翻页
     * @param ret 请求返回的数据
     */
    protected void judgeCanLoadMore(M ret) {

    }

    protected abstract Request<M> createPageRequest(int page);
    protected abstract BaseListAdapter<D> createListAdapter();

    /**
     * page is the next page number to request; it starts at 1, refresh resets it, and only the
     * response listener advances it.
     */
    protected int page = 1;
    protected boolean canLoadMore = true;

    @Override
    public void refresh() {
        // data is null before createView and after destroy, so refresh does nothing at those
        // times.
        if(data == null) {
            return;
        }
        if(pageRequestListener != null) {
            // The listener hears about the refresh before page is reset.
            pageRequestListener.onRefreshStart();
        }
        page = 1;
        canLoadMore = true;
        requestListener = generateRequestListener();
        Request<M> request = createPageRequest(page);
        if (request != null) {
            // Loading type 3 is set only while no items are shown; a refresh over existing items
            // keeps the request's own type.
            if (data.isEmpty()) {
                request.setLoadingType(3);
            }
            request.setRequestListener(requestListener);
            controlManager.addRequest(request);
        }
    }

    protected void pullRefresh() {

    }

    @Override
    public PullToRefreshBase getPullToRefreshView() {
        return autoLoadListView;
    }

    @Override
    public void setControlManager(ControlManager controlManager) {
        this.controlManager = controlManager;
    }

    @Override
    public void destroy() {
        // Afterwards refresh returns early because data is null; subclasses should not touch data
        // or adapter after this.
        adapter = null;
        data.clear();
        data = null;
        requestListener = null;
    }

    public interface PageRequestListener {
        void onRefreshStart();
    }

    protected PageRequestListener pageRequestListener;

//    ======================  getter  ====================
    public BaseListAdapter getAdapter() {
        return adapter;
    }
    public AutoLoadMoreListView getAutoLoadListView() {
        return autoLoadListView;
    }
    public EmptyView getEmptyView() {
        return emptyView;
    }

    public void setPageRequestListener(PageRequestListener pageRequestListener) {
        this.pageRequestListener = pageRequestListener;
    }
}
