/*
 * RecyclerView adapter for paged lists. Attached to its RecyclerView (attachRecyclerView), it asks
 * its load-more helper for the next page when the list is scrolled to its last row, shows a loading
 * footer meanwhile, and after the page arrives (onLoadMoreCompleted) shows the "all loaded" footer
 * from CompletedFooter once the helper can load no more. A failed page (onLoadMoreFailed) leaves a
 * footer whose tap asks again. Subclasses give rows through one of the hook families below (the
 * create / bind / view type / count methods); each family defaults to the next.
 */
package com.valsaro.minebex.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.handmark.pulltorefresh.library.AutoLoadMoreListView;
import com.valsaro.minebex.CompletedFooter;
import com.valsaro.minebex.base.R;
import com.valsaro.minebex.frame.viewstrategy.PageListView;
import com.valsaro.minebex.recyclerview.BaseRecyclerViewAdapter;
import com.valsaro.minebex.recyclerview.layout.LayoutManagerUtils;

import java.util.Collection;
import java.util.List;

public abstract class PageRecyclerViewAdapter<T> extends BaseRecyclerViewAdapter<T>
        implements OnLoadMoreListener, PageListView.PageRequestListener {

    protected Context context;
    /**
     * The same list as mData, under the names that subclasses read.
     */
    protected List<T> items;
    protected List<T> data;
    protected CompletedFooter completedFooter;

    private AutoLoadMoreListView.OnLoadMoreHelper mLoadMoreHelper;
    private RecyclerView mAttachedView;
    private boolean mLoadingMore;
    /** A page failed: scrolling asks no more until the retry footer is tapped or the list starts over. */
    private boolean mLoadFailed;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 || dx > 0) {
                checkLoadMore(recyclerView);
            }
        }
    };

    public PageRecyclerViewAdapter(Context context, List<T> data) {
        super(context, data);
        this.context = context;
        this.items = this.data = mData;
        completedFooter = new CompletedFooter(context);
    }

    public PageRecyclerViewAdapter(Fragment fragment, List<T> data) {
        super(fragment, data);
        this.context = mContext;
        this.items = this.data = mData;
        completedFooter = new CompletedFooter(fragment);
    }

    // ---- row hooks: each defaults to the next name of the same family

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return onCreateContentViewHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return onCreateBaseViewHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException(getClass().getName() + " creates no view holder");
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemViewHolder(holder, position);
    }

    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindContentViewHolder(holder, position);
    }

    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindBaseViewHolder(holder, position);
    }

    public void onBindBaseViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getBaseItemViewType(int position) {
        return getDataItemViewType(position);
    }

    public int getDataItemViewType(int position) {
        return getItemType(position);
    }

    public int getItemType(int position) {
        return getViewType(position);
    }

    public int getViewType(int position) {
        return getContentViewType(position);
    }

    public int getContentViewType(int position) {
        return 0;
    }

    @Override
    public int getBaseItemCount() {
        return getDataItemCount();
    }

    public int getDataItemCount() {
        return getDataCount();
    }

    public int getDataCount() {
        return getContentCount();
    }

    public int getContentCount() {
        return mData == null ? 0 : mData.size();
    }

    // ---- data

    public boolean addItem(T item) {
        return add(item);
    }

    public boolean addAll(Collection<? extends T> collection) {
        return addItems(collection);
    }

    public boolean addData(Collection<? extends T> collection) {
        return addItems(collection);
    }

    public void clear() {
        clearItems();
    }

    public void addHeaderView(View headerView) {
        setHeaderView(headerView);
        notifyDataSetChanged();
    }

    // ---- load more

    public void setOnLoadMoreHelper(AutoLoadMoreListView.OnLoadMoreHelper helper) {
        mLoadMoreHelper = helper;
    }

    public void setLoadMoreHelper(AutoLoadMoreListView.OnLoadMoreHelper helper) {
        setOnLoadMoreHelper(helper);
    }

    public void setCompletedFooterListener(CompletedFooter.CompletedFooterListener listener) {
        if (completedFooter == null) {
            completedFooter = new CompletedFooter(mContext);
        }
        completedFooter.setListener(listener);
    }

    /**
     * Watches the list's scrolling for its end; the adapter is not set on the list here.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        if (mAttachedView != null) {
            mAttachedView.removeOnScrollListener(mScrollListener);
        }
        mAttachedView = recyclerView;
        recyclerView.addOnScrollListener(mScrollListener);
    }

    public void bindRecyclerView(RecyclerView recyclerView) {
        attachRecyclerView(recyclerView);
    }

    private void checkLoadMore(RecyclerView recyclerView) {
        if (mLoadingMore || mLoadFailed || mLoadMoreHelper == null || getBaseItemCount() == 0) {
            return;
        }
        int last = LayoutManagerUtils.findLastVisiblePosition(recyclerView.getLayoutManager());
        if (last >= getItemCount() - 1 && mLoadMoreHelper.canLoadMore()) {
            mLoadingMore = true;
            showFooter(LayoutInflater.from(mContext).inflate(R.layout.loading_view, recyclerView, false));
            mLoadMoreHelper.onLoadMore();
        }
    }

    /**
     * A page has arrived: the loading footer goes, and the "all loaded" footer comes when the
     * helper can load no more.
     */
    @Override
    public void onLoadMoreCompleted() {
        mLoadingMore = false;
        mLoadFailed = false;
        View footer = null;
        if (mLoadMoreHelper != null && !mLoadMoreHelper.canLoadMore()
                && completedFooter != null && completedFooter.hasFooter()) {
            footer = completedFooter.createView(mContext, mAttachedView);
        }
        showFooter(footer);
    }

    public void loadMoreCompleted() {
        onLoadMoreCompleted();
    }

    public void finishLoadMore() {
        onLoadMoreCompleted();
    }

    /**
     * A page failed: the footer turns into a button that asks for the page again.
     */
    @Override
    public void onLoadMoreFailed() {
        mLoadingMore = false;
        mLoadFailed = true;
        View retry = LayoutInflater.from(mContext).inflate(R.layout.manual_loading_view,
                mAttachedView, false);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadMoreHelper != null && !mLoadingMore) {
                    mLoadingMore = true;
                    mLoadFailed = false;
                    showFooter(LayoutInflater.from(mContext).inflate(R.layout.loading_view, mAttachedView, false));
                    mLoadMoreHelper.onLoadMore();
                }
            }
        });
        showFooter(retry);
    }

    public void loadMoreFailed() {
        onLoadMoreFailed();
    }

    /**
     * Back to the state before the first page: no footer, no load running.
     */
    public void resetLoadMore() {
        mLoadingMore = false;
        mLoadFailed = false;
        showFooter(null);
    }

    public void resetLoadMoreState() {
        resetLoadMore();
    }

    /**
     * Lets a staggered grid place its items again from scratch.
     */
    public void resetLayout() {
        if (mAttachedView != null && mAttachedView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) mAttachedView.getLayoutManager()).invalidateSpanAssignments();
        }
        notifyDataSetChanged();
    }

    /**
     * A pull-to-refresh asks for the first page again.
     */
    @Override
    public void onRefreshStart() {
        resetLoadMore();
    }

    private void showFooter(View footer) {
        if (footer != mFooterView) {
            setFooterView(footer);
            notifyDataSetChanged();
        }
    }
}
