package com.valsaro.beifanli.compat.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.minebex.views.MineBexPtrLoadingLayout;

/**
 * 贝返利的下拉刷新头（PtrConfig 为全局设置的 loading layout，weex 的刷新头也用它）：沿用默认的 MineBexPtrLoadingLayout。
 */
public class BdPtrLoadingLayout extends MineBexPtrLoadingLayout {

    public BdPtrLoadingLayout(Context context, PullToRefreshBase.Mode mode,
                              PullToRefreshBase.Orientation scrollDirection, AttributeSet attrs) {
        super(context, mode, scrollDirection, attrs);
    }
}
