/*
 * Base for paged API requests that writes page and page_size into the inherited mUrlParams, so
 * each setter changes what the request carries when it is sent.
 */
package com.valsaro.minebex.frame.model;

import com.valsaro.minebex.net.BaseApiRequest;

public abstract class PageRequest <T> extends BaseApiRequest<T> {

    public PageRequest() {

    }

    public PageRequest(int pageSize) {
        this.mUrlParams.put("page_size", pageSize);
    }

    /**
     * 设置页号
     * @param page 页号
     * @return 当前请求
     */
    public PageRequest setPage(int page) {
        // Returns this so calls can be chained, as in new X(20).setPage(2).
        this.mUrlParams.put("page", page);
        return this;
    }

    /**
     * 设置每页items条数
     * @param pageSize 每页条数
     * @return 当前请求
     */
    public PageRequest setPageSize(int pageSize) {
        this.mUrlParams.put("page_size", pageSize);
        return this;
    }
}
