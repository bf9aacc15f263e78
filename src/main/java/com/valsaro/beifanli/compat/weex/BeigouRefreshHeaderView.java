/*
 * A Weex component whose host is a native vertical pull-from-start loading layout, used by
 * BeigouRefreshComponent as its refresh header. After each layout it forces the host to full
 * parent width and a height of 120 dp converted to pixels, so the header keeps that size whatever
 * the layout engine computed.
 */
package com.valsaro.beifanli.compat.weex;

import android.content.Context;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.beifanli.compat.webview.BdPtrLoadingLayout;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

public class BeigouRefreshHeaderView extends WXComponent<BdPtrLoadingLayout> {
    public BeigouRefreshHeaderView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected BdPtrLoadingLayout initComponentHostView(Context context) {
        return new BdPtrLoadingLayout(context, PullToRefreshBase.Mode.PULL_FROM_START, PullToRefreshBase.Orientation.VERTICAL, null);
    }

    /**
     * 重要，视图渲染完成后的回调，在这里可以进行各种操作
     */
    @Override
    protected void onFinishLayout() {
        super.onFinishLayout();
        setHostLayoutParams(getHostView(), ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(120.0F), 0, 0, 0, 0);
    }

}
