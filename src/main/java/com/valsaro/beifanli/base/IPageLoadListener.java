/*
 * Callbacks marking the start, success and failure of a data load.
 */
package com.valsaro.beifanli.base;

public interface IPageLoadListener {
    /**
     * 开始加载数据
     */
    void onLoadStart();

    /**
     * 加载数据成功
     */
    void onLoadSuccess();

    /**
     * 加载数据失败
     */
    void onLoadFailed();

}
