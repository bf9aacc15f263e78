/*
 * Contract for a context that can scroll its list back to the top, as described by a
 * ScrollTopModel.
 */
package com.valsaro.minebex.scroll;

import com.valsaro.minebex.scroll.model.ScrollTopModel;

/**
 * 上下文回到顶部效果接口
 *
 */
public interface IContextScroll {
    void listScrollToTop(ScrollTopModel scrollTopModel);
}
