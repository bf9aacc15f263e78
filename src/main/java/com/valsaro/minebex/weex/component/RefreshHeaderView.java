/*
 * Weex component whose host is the pull-to-refresh loading layout class configured in PtrConfig,
 * built as a vertical header that pulls from the start. After each layout it forces the host to
 * full parent width and a fixed 120dp height.
 */
package com.valsaro.minebex.weex.component;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.config.PtrConfig;
import com.handmark.pulltorefresh.library.internal.BaseLoadingLayout;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.views.MineBexPtrLoadingLayout;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

public class RefreshHeaderView extends WXComponent<BaseLoadingLayout> {

    public RefreshHeaderView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected BaseLoadingLayout initComponentHostView(Context context) {
        try {
            // Looks up the (Context, Mode, Orientation, AttributeSet) constructor reflectively. If
            // the class lacks it or construction fails, MineBexPtrLoadingLayout is built with the
            // same arguments instead.
            return PtrConfig.getInstance().getLoadingLayoutCls().getConstructor(Context.class, PullToRefreshBase.Mode.class, PullToRefreshBase.Orientation.class, AttributeSet.class).newInstance(context, PullToRefreshBase.Mode.PULL_FROM_START, PullToRefreshBase.Orientation.VERTICAL, null);
        } catch (Exception e) {
            e.printStackTrace();
            return new MineBexPtrLoadingLayout(context, PullToRefreshBase.Mode.PULL_FROM_START, PullToRefreshBase.Orientation.VERTICAL, null);
        }
    }



    @Override
    protected void onFinishLayout() {
        super.onFinishLayout();
        BaseLoadingLayout baseLoadingLayout = getHostView();
        // -1 is Android's match-parent width, and all four margins are zero.
        setHostLayoutParams(baseLoadingLayout, -1, CommonUtils.dpToPx(120.0F), 0, 0, 0, 0);
    }
}
