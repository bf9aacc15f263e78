/*
 * Singleton registry that maps page objects to their PageInfo in a WeakHashMap, so a record is
 * dropped once its page object is garbage collected. putPageInfo stores the record and also calls
 * PageBinder.bindPage, whereas storePageInfo and storePageInfos only store. Lookups match keys by
 * equals and hashCode.
 */
package com.valsaro.minebex.analyse;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Single instance. Track the page attributes.
 */
public class PageInfoStore {

    /**
     * PageInfos storage map, weakly keyed by the page object (activity, fragment, custom view).
     * The key will be recycled if the page object no longer exists.
     */
    private Map<Object, PageInfo> pageInfos;

    private static PageInfoStore instance = new PageInfoStore();


    public static PageInfoStore getInstance() {
        return instance;
    }

    private PageInfoStore() {
        pageInfos = new WeakHashMap<>();

    }

    public void putPageInfo(Object page, PageInfo info) {
        storePageInfo(page, info);
        PageBinder.bindPage(page);
    }

    /**
     * Returns the removed record, or null if the page had none.
     */
    protected PageInfo removePageInfo(Object page) {
        return pageInfos.remove(page);
    }

    public void storePageInfo(Object page, PageInfo info) {
        pageInfos.put(page, info);
    }

    /**
     * Every page in the list maps to the same PageInfo object. A null or empty list, or a null
     * info, stores nothing.
     */
    public void storePageInfos(List pages, PageInfo info) {
        if (pages != null && !pages.isEmpty() && info != null) {
            for (Object page : pages) {
                storePageInfo(page, info);
            }
        }
    }


    public PageInfo getPageInfo(Object page) {
        return pageInfos.get(page);
    }


    public void clearPageInfos() {
        pageInfos.clear();
    }


}
