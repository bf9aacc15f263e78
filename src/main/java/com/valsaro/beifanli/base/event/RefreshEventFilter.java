/*
 * Wraps one string key, and each isX method compares it with one fixed key through
 * TextUtils.equals. A filter therefore matches at most one predicate, and an unknown key matches
 * none.
 */
package com.valsaro.beifanli.base.event;

import android.text.TextUtils;

/**
 * Refresh事件的容器，包含一个用来区分器type
 */
public class RefreshEventFilter {
    private String key;

    /**
     * A null key is accepted, and every predicate then returns false, because none of the compared
     * keys is null.
     */
    public RefreshEventFilter(String key) {
        this.key = key;
    }

    public boolean isPayRefresh() {
        return TextUtils.equals(key, "kPayRefreshPage");
    }

    public boolean isCartRefresh() {
        return TextUtils.equals(key, "kCartRefreshPage");
    }

    public boolean isBDMessageUpdate() {
        return TextUtils.equals(key, "BDMessageUpdate");
    }

    public boolean isBDMessageUpdateRequest() {
        return TextUtils.equals(key, "BDMessageUpdateRequest");
    }

    public boolean isTradeListNeedsRefresh() {
        return TextUtils.equals(key, "BBTradeListTableViewNeedsRefresh");
    }

    public boolean isOrderListUpdate(){
        return TextUtils.equals(key, "BDOrderListUpdate");
    }

    public boolean isOpenBFQSuccess() {
        return TextUtils.equals(key, "BDOpenBFQSuccessNotification");
    }
}
