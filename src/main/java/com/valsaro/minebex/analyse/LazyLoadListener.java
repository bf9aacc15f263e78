/*
 * Callbacks for a page's first data load and visibility changes.
 */
package com.valsaro.minebex.analyse;

public interface LazyLoadListener {

    void onFirstLoadData();

    void onPageAppear();

    void onPageDisappear();

}
