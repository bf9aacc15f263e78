/*
 * Declares what a screen gives the request controller: the pull-to-refresh view to close after a
 * request, an optional blocking dialog per request, the empty view and its resources, the retry
 * click handler, the context, and where request exceptions go.
 */
package com.valsaro.minebex.frame;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.minebex.views.EmptyView;

import java.util.Map;

public interface CallbackListener {
    /**
     * @return 如果需要开启pull-to-refresh则返回对应View否则返回null
     */
    public PullToRefreshBase getRefreshView();
    
    /**
     * @return 如果需要阻塞型loading则返回一个dialog否则返回null
     */
    public Dialog getLoadingDialog(Request request);
    
    public void callbackException(Exception e);
    
    /**
     * @return 如果需要空页面处理策略则自行实现<code>EmptyView</code>否则返回null
     */
    public EmptyView getEmptyView();
    
    public Map<String, Object> emptyResources();
    
    public View.OnClickListener errorClickListener();
    
    public Context getTheContext();
}
