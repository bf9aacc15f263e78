/*
 * Drives a paged pull-to-refresh list of Autumn cards. The constructor binds the refresh view,
 * builds a page-1 request from the arguments, and attaches an adapter whose load-more hook asks
 * for the next page while hasMore holds; refresh resets to page 1. load dispatches a request with
 * a LoadCallback. On success the callback calls render, completes load-more and informs the
 * optional listener; on error it reports STATUS_ERROR. render clears the adapter on page 1,
 * updates hasMore and pageIndex from has_more, and turns the rows under the body box's path into
 * card models.
 */
package com.valsaro.minebex.bizview.autumn_box;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minebex.android.hbautumn.AutumnEngine;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.minebex.bizview.R;
import com.valsaro.minebex.bizview.model.BizModel;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.net.ApiRequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Autumn列表
 */
public class AutumnListBox extends AutumnBox {
    protected PullToRefreshRecyclerView pullToRefreshView;
    protected RecyclerView recyclerView;
    private AutumnListBoxAdapter adapter;
    /**
     * Next page to request; it stays 1 until a page with has_more true is rendered, then advances
     * by one for each such page.
     */
    private int pageIndex = 1;
    private boolean hasMore = true;
    private Bundle arguments;

    /**
     * Body template from the latest render; buildModels matches rows against it.
     */
    private JsonObject bodyTemplate;

    private AutumnBoxApiRequest request;

    public AutumnListBox(View view, AutumnEngine autumnEngine, Bundle arguments) {
        this.arguments = arguments;
        request = createRequest();
        bindViews(view);
        adapter = new AutumnListBoxAdapter(view.getContext(), autumnEngine);
        adapter.setOnLoadMoreHelper(new AutoLoadMoreListView.OnLoadMoreHelper() {
            @Override
            public boolean canLoadMore() {
                return hasMore;
            }

            @Override
            public void onLoadMore() {
                statusChanged(STATUS_LOADING_MORE);
                // Uses pageIndex as already advanced by render; for example, after page 1 reports
                // has_more, this asks for page 2.
                request = createRequest().setPage(pageIndex);
                load(request);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private AutumnBoxApiRequest createRequest() {
        String url = arguments.getString(KEY_API_URL, "");
        String method = arguments.getString(KEY_API_METHOD, "");
        return new AutumnBoxApiRequest().setApiUrl(url).applyApiMethod(method).setPage(1);
    }

    private void bindViews(View view) {
        pullToRefreshView = view.findViewById(R.id.autumn_box_recycle_view);
        recyclerView = pullToRefreshView.getRefreshableView();
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                refresh();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
    }

    private void refresh() {
        // Reset before loading so render clears the adapter for the fresh first page.
        pageIndex = 1;
        request = createRequest().setPage(pageIndex);
        load(request);
    }

    @Override
    public void load(AutumnBoxApiRequest request, OnLoadSuccessListener onSuccess, OnLoadErrorListener onLoadError) {
        // The field always names the last dispatched request, and each call gets a new
        // LoadCallback bound to that call's listeners.
        this.request = request;
        request.setRequestListener(new LoadCallback(onSuccess, onLoadError));
        ApiDispatcher.dispatch(request);
    }

    @Override
    public void render(JsonObject jsonObject) {
        // This check must come before the has_more update below, which advances pageIndex.
        if (pageIndex <= 1) {
            adapter.clear();
        }

        // has_more must be present as a boolean, otherwise this throws.
        if (jsonObject.get("has_more").getAsBoolean()) {
            hasMore = true;
            pageIndex++;
        } else {
            hasMore = false;
        }

        JsonObject body = AutumnBoxTemplateParser.retrieveBoxWithName("body", jsonObject);
        if (body == null) {
            return;
        }

        bodyTemplate = body;

        String[] keys = body.get("path").getAsString().split("\\.");
        JsonElement dataAccessor = null;
        for (int idx = 0; idx < keys.length; ++idx) {
            dataAccessor = jsonObject.get(keys[idx]);
            if (dataAccessor instanceof JsonObject) {
                jsonObject = dataAccessor.getAsJsonObject();
            }
        }
        if (dataAccessor == null) {
            return;
        }

        // Only arrays become rows; any other value falls through to STATUS_SUCCESS without adding
        // items.
        if (dataAccessor instanceof JsonArray) {
            JsonArray list = (JsonArray) dataAccessor;
            int count = list.size();
            // Empty reports STATUS_EMPTY only while pageIndex is still 1, which means a first page
            // with has_more false; an empty later page just returns.
            if (count <= 0) {
                if (pageIndex <= 1) {
                    statusChanged(STATUS_EMPTY);
                }
                return;
            } else {
                // Only the first element's type is checked here; buildModels skips rows that are
                // not objects and rows that no card matches.
                if (list.get(0) instanceof JsonObject) {
                    List<BizModel> models = buildModels(list);
                    adapter.addItems(models);
                }
            }
        }
        statusChanged(STATUS_SUCCESS);
    }

    private List<BizModel> buildModels(JsonArray list) {
        List<BizModel> items = new ArrayList<BizModel>();
        for (int idx = 0; idx < list.size(); ++idx) {
            JsonElement row = list.get(idx);
            if (row instanceof JsonObject) {
                BizModel rowModel = AutumnCardMatcher.findCard((JsonObject) row, bodyTemplate);
                if (rowModel != null) {
                    items.add(rowModel);
                }
            }
        }
        return items;
    }

    private final class LoadCallback implements ApiRequestListener {
        private OnLoadSuccessListener successListener;
        private OnLoadErrorListener errorListener;

        private LoadCallback(OnLoadSuccessListener onSuccess, OnLoadErrorListener onLoadError) {
            successListener = onSuccess;
            errorListener = onLoadError;
        }

        @Override
        public void onSuccess(Object data) {
            notifySuccess((JsonObject) data);
        }

        @Override
        public void onComplete() {
            // Ends the pull-to-refresh indicator when the request completes.
            pullToRefreshView.onRefreshComplete();
        }

        public void notifySuccess(JsonObject result) {
            // Rendering comes first, so the adapter holds the new rows before load-more is marked
            // complete and before the caller's listener sees the result.
            render(result);
            adapter.loadMoreCompleted();
            if (successListener != null) {
                successListener.onLoadSuccess(result);
            }
        }

        @Override
        public void onError(Exception e) {
            statusChanged(STATUS_ERROR);
            // Marks load-more as failed; the status becomes STATUS_ERROR for a failed later page
            // as well as for the first.
            adapter.loadMoreFailed();
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onLoadError(e);
            }
        }
    }
}
