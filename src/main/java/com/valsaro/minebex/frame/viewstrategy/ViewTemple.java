/*
 * Contract a page uses to build and drive its content area. createView builds the view and asks
 * createHeaderView for an optional header, setControlManager injects the object that runs
 * requests, refresh sends them, and the accessors expose the pull-to-refresh and empty views. The
 * implementations shown expect setControlManager and createView before refresh, and destroy last.
 */
package com.valsaro.minebex.frame.viewstrategy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.minebex.frame.ControlManager;
import com.valsaro.minebex.views.EmptyView;

public interface ViewTemple {
    /**
     * 创建View
     *
     * @param inflater  View的加载器
     * @param container View的容器
     * @return 最终生成的View
     */
    public View createView(LayoutInflater inflater, ViewGroup container);

    /**
     * 创建HeaderView
     *
     * @param inflater 加载器
     * @param container HeaderView的容器
     * @return HeaderView或者null
     */
    public View createHeaderView(LayoutInflater inflater, ViewGroup container);

    /**
     * 返回已创建的PullToRefreshView或者null
     */
    public PullToRefreshBase getPullToRefreshView();

    /**
     * 获取空数据页
     * @return ui类型对应的空数据页
     */
    public EmptyView getEmptyView();

    /**
     * 注入ControlManager
     */
    void setControlManager(ControlManager controllManager);

    /**
     * 刷新列表
     */
    public void refresh();

    /**
     * 销毁时资源处理
     */
    void destroy();
}
