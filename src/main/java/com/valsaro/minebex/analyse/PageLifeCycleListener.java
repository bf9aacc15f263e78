/*
 * Notified when a page, described by its PageInfo, starts or stops.
 */
package com.valsaro.minebex.analyse;

public interface PageLifeCycleListener {
    void onPageStart(PageInfo info);

    void onPageStop(PageInfo info);
}
