/*
 * Shows a pull-to-refresh list filled from a single, unpaged request whose model is a ListModel.
 * createView inflates the layout, wires the adapter, item clicks and pull-to-refresh, and creates
 * the response listener. Both setControlManager and createView must run before refresh, which
 * reads data, requestListener and controlManager directly. Each successful response with items
 * replaces the whole list, so pulling reloads everything instead of appending.
 */
package com.valsaro.minebex.frame.viewstrategy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valsaro.minebex.adapter.BaseListAdapter;
import com.valsaro.minebex.basesdk.R;
import com.valsaro.minebex.frame.ControlManager;
import com.valsaro.minebex.frame.Request;
import com.valsaro.minebex.frame.model.ListModel;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

public abstract class PullListView<D, M extends ListModel<D>> implements ViewTemple {
    protected PullToRefreshListView pullRefreshListView;
    protected ListView listView;
    protected List<D> data;
    protected BaseListAdapter<D> adapter;
    protected EmptyView emptyView;
    protected ControlManager controlManager;
    protected ApiRequestListener<M> requestListener;

    public PullListView() {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // inflate is always called with attachToRoot false, so a null container just yields a view
        // without parent layout params.
        View view = inflater.inflate(R.layout.page_load_more_list, container, false);
        pullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.auto_load);
        emptyView = (EmptyView) view.findViewById(R.id.ev_empty);
        listView = pullRefreshListView.getRefreshableView();
        View headerView = createHeaderView(inflater, listView);
        if (headerView != null) {
            listView.addHeaderView(headerView, null, false);
        }
        listView.setEmptyView(emptyView);

        adapter = createListAdapter();
        // Same in-place rule as the paged list: data must be the adapter's own list, because
        // responses edit it and then only call notifyDataSetChanged.
        data = adapter.getItems();
        if (data == null) {
            data = new ArrayList<>();
            adapter.setItems((ArrayList<D>)data);
        }
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Maps the list position back past the header views; out-of-range taps are
                    // ignored and exceptions from itemClick are caught.
                    int position = i - listView.getHeaderViewsCount();
                    if (position >= 0 && position < adapter.getCount()) {
                        itemClick(position, adapter.getItem(position));
                    }
                } catch (Exception e) {
                }
            }
        });

        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
                // pullRefresh runs only for user pulls, after the request is queued; a direct call
                // to refresh skips it.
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

    protected void itemClick(int position, D item) {

    }

    protected ApiRequestListener<M> generateRequestListener() {
        return new ApiRequestListener<M>() {
            @Override
            public void onSuccess(M ret) {
                handleModel(ret);
            }

            // Called only from onSuccess; a null or empty list leaves the items already shown, so
            // an empty reply does not clear the screen.
            public void handleModel(M ret) {
                List<D> list = ret.getList();

                if (list != null && !list.isEmpty()) {
                    data.clear();
                    data.addAll(list);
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

    protected abstract Request<M> createRequest();
    protected abstract BaseListAdapter<D> createListAdapter();

    protected void pullRefresh() {

    }


//    ============= public =============

    @Override
    public PullToRefreshBase getPullToRefreshView() {
        return pullRefreshListView;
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
        Request<M> request = createRequest();
        if (request != null) {
            // Loading type 3 applies only while data is empty, such as on the first load; a pull
            // over existing items keeps the request's default type.
            if (data.isEmpty()){
                request.setLoadingType(3);
            }
            request.setRequestListener(requestListener);
            controlManager.addRequest(request);
        }
    }

    @Override
    public void destroy() {
        // data is cleared but stays non-null, so a later refresh still passes its isEmpty check
        // and builds a request.
        adapter = null;
        data.clear();
        requestListener = null;
    }
}
