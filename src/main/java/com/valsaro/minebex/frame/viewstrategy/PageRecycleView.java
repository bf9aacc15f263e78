/*
 * Reuses PageListView's paging state and refresh logic on a RecyclerView. createView is replaced
 * entirely: it sets up the layout manager and a PageRecyclerViewAdapter, attaches load-more to
 * that adapter, and registers the adapter as the PageRequestListener so it hears each refresh
 * start. The response listener writes pages into the adapter itself rather than into data, while
 * page and canLoadMore follow the parent's rules. The inherited adapter field stays null, so
 * getAdapter returns null and no item click listener is set.
 */
package com.valsaro.minebex.frame.viewstrategy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.minebex.adapter.BaseListAdapter;
import com.valsaro.minebex.analyse.PageComponent;
import com.valsaro.minebex.basesdk.R;
import com.valsaro.minebex.frame.Request;
import com.valsaro.minebex.frame.adapter.PageRecyclerViewAdapter;
import com.valsaro.minebex.frame.model.ListModel;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.recyclerview.GridHeaderSpanSizeLookup;
import com.valsaro.minebex.views.BackToTopButton;
import com.valsaro.minebex.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

public abstract class PageRecycleView<D, M> extends PageListView<D, M> {
    protected PullToRefreshRecyclerView pullRefreshRecyclerView;
    protected RecyclerView recyclerView;
    protected PageRecyclerViewAdapter<D> recyclerAdapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = null;
        if (container == null) {
            view = inflater.inflate(R.layout.page_load_more_recycler, null);
        } else {
            view = inflater.inflate(R.layout.page_load_more_recycler, container, false);
        }
        pullRefreshRecyclerView = (PullToRefreshRecyclerView) view.findViewById(R.id.auto_load);
        emptyView = (EmptyView) view.findViewById(R.id.ev_empty);
        recyclerView = pullRefreshRecyclerView.getRefreshableView();
        backToTopButton = (BackToTopButton) view.findViewById(R.id.back_top);

        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        // Only a GridLayoutManager gets the span lookup built from the recycler view; other
        // managers, or null, go to setLayoutManager unchanged.
        if (layoutManager !=  null && layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridHeaderSpanSizeLookup(recyclerView));
        }
        recyclerView.setLayoutManager(layoutManager);

        recyclerAdapter = createRecyclerListAdapter();
        // The adapter is bound to the recycler view before the header is added and before
        // setAdapter.
        recyclerAdapter.bindRecyclerView(recyclerView);
        View headerView = createHeaderView(inflater, recyclerView);
        if (headerView != null) {
            recyclerAdapter.addHeaderView(headerView);
        }
        // Here data is only read by the inherited refresh for its isEmpty check and cleared by
        // destroy; if the adapter has no list, a new empty one is passed to addAll, which adds
        // nothing.
        data =  recyclerAdapter.getData();
        if (data == null) {
            data = new ArrayList<>();
            recyclerAdapter.addAll(data);
        }
        recyclerView.setAdapter(recyclerAdapter);

        pullRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                refresh();
                pullRefresh();
            }
        });

        recyclerAdapter.setOnLoadMoreHelper(new AutoLoadMoreListView.OnLoadMoreHelper() {
            @Override
            public boolean canLoadMore() {
                return canLoadMore;
            }

            @Override
            public void onLoadMore() {
                Request<M> request = createPageRequest(page);
                if (request != null) {
                    // As in the list version, this requests the current page with loading type 2
                    // through the shared listener.
                    request.setLoadingType(2);
                    request.setRequestListener(requestListener);
                    controlManager.addRequest(request);
                }
            }
        });

        requestListener = generateRequestListener();
        // This call needs PageRecyclerViewAdapter to implement PageRequestListener, so the
        // inherited refresh calls the adapter's onRefreshStart before each first-page request.
        setPageRequestListener(recyclerAdapter);
        return view;
    }

    @Override
    protected ApiRequestListener<M> generateRequestListener() {
        return new ApiRequestListener<M>() {
            @Override
            public void onSuccess(M ret) {
                if (this != requestListener) {
                    return;
                }
                List<D> list = null;
                if (ret instanceof List) {
                    list = (List<D>) ret;
                } else if(ret instanceof ListModel) {
                    ListModel it = (ListModel) ret;
                    list = it.getList();
                } else {
                    return;
                }
                if (page == 1) {
                    // The first response after a refresh empties the adapter before adding; unlike
                    // the parent, items go to recyclerAdapter rather than data.
                    recyclerAdapter.clear();
                }
                if (list != null && !list.isEmpty()) {
                    page++;
                    recyclerAdapter.addAll(list);
                    judgeCanLoadMore(ret);
                } else {
                    // Example: page 2 arrives empty, so canLoadMore becomes false and the
                    // load-more helper stops asking until the next refresh sets it true.
                    canLoadMore = false;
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
    protected final BaseListAdapter<D> createListAdapter() {
        return null;
    }

    protected abstract PageRecyclerViewAdapter<D> createRecyclerListAdapter();
    protected abstract RecyclerView.LayoutManager createLayoutManager();

    @Override
    public PullToRefreshBase getPullToRefreshView() {
        return pullRefreshRecyclerView;
    }

    @Override
    public PageComponent getComponent() {
        return recyclerAdapter;
    }
}
