/*
 * Holds one tab id, set at construction and readable or replaceable through its accessors.
 */
package com.valsaro.minebex.model2;

public class HomeActivityChangeTab {
    private int mTabId;

    public HomeActivityChangeTab(int tabId) {
        this.mTabId = tabId;
    }

    public int getmTabId() {
        return mTabId;
    }

    public void setmTabId(int mTabId) {
        this.mTabId = mTabId;
    }
}
