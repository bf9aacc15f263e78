/*
 * What a Weex page asks through scroll.pageScrollToTop: whether to scroll its list to the top animated,
 * and the offset in page units to stop below the top.
 */
package com.valsaro.minebex.scroll.model;

public class ScrollTopModel {
    public boolean animated;
    public int offset;
}
