/*
 * Callback pair through which a load-more request reports success or failure to a RecyclerView
 * adapter that implements it.
 */
package com.valsaro.minebex.frame.adapter;

public interface OnLoadMoreListener {
    void onLoadMoreCompleted();
    void onLoadMoreFailed();
}
