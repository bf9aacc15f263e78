/*
 * Lets a caller obtain a PageComponent from any implementing object.
 */
package com.valsaro.minebex.frame.adapter;

import com.valsaro.minebex.analyse.PageComponent;

/**
 * 提供PageComponent的接口
 */
public interface ComponentProvider {
    PageComponent getComponent();
}
