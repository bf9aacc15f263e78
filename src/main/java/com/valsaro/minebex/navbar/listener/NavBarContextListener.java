/*
 * Contract that a page host implements so page code can drive its top bar. Page code can set the
 * title, install or remove the left and right button groups, set the background for a given Weex
 * instance, and show or hide the whole bar. Button taps are reported back through the listener
 * passed with each group.
 */
package com.valsaro.minebex.navbar.listener;

import com.valsaro.minebex.navbar.model.NavBarBackgroundModel;
import com.valsaro.minebex.navbar.model.NavBarButtonModel;
import com.valsaro.minebex.navbar.model.NavBarTitleModel;
import com.taobao.weex.WXSDKInstance;

import java.util.List;

/**
 * 页面公共事件
 */
public interface NavBarContextListener {
    void setTopBarTitle(NavBarTitleModel navBarTitleModel);//设置页面标题

    void setTopBarLeftButtons(List<NavBarButtonModel> navBarButtons, OnNavBarButtonClickListener
            listener);//设置tabbar左侧按钮

    void removeTopBarLeftButtons();

    void setTopBarRightButtons(List<NavBarButtonModel> navBarButtons, OnNavBarButtonClickListener
            listener);//设置tabbar右侧按钮

    void removeTopBarRightButtons();

    void setTopBarBackgroundColor(NavBarBackgroundModel model, WXSDKInstance instance);//设置顶部标题栏背景

    void showTopBar();

    void hideTopBar();

}
