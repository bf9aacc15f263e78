/*
 * Do-nothing ViewTemple for pages without a managed content area: createView and every accessor
 * return null, and refresh, setControlManager and destroy ignore their calls, so callers must
 * accept a null view and null widgets.
 */
package com.valsaro.minebex.frame.viewstrategy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.minebex.frame.ControlManager;
import com.valsaro.minebex.views.EmptyView;

public class NullViewStrategy implements ViewTemple {
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public EmptyView getEmptyView() {
        return null;
    }

    @Override
    public void setControlManager(ControlManager controllManager) {

    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public PullToRefreshBase getPullToRefreshView() {
        return null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void destroy() {

    }


}
