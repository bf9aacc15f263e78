/*
 * A Weex refresh component whose visible header is a native loading layout added as its child in
 * the constructor. Pull callbacks move a three-value state, and the header is switched between its
 * pull, release and refreshing looks only when that state changes; hiding the component resets
 * both. The page's refreshHeight prop is halved, treated as dp and reapplied after each layout,
 * when the component also subscribes to the parent bounce view's swipe layout to fire
 * bdpullingdown events with each pull offset.
 */
package com.valsaro.beifanli.compat.weex;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.valsaro.minebex.utils.CommonUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXRefresh;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXFrameLayout;
import com.taobao.weex.ui.view.refresh.core.WXSwipeLayout;
import com.taobao.weex.ui.view.refresh.wrapper.BaseBounceView;

import java.util.HashMap;
import java.util.Map;

public class BeigouRefreshComponent extends WXRefresh implements WXSwipeLayout.OnRefreshOffsetChangedListener{

    /***
     * 默认滑动都会距离（dp）
     */
    private static final int VALUE_DEFAULT_HEIGHT = 120;

    /**
     * Divisor applied to the refreshHeight prop before it is used as dp.
     */
    private static final int VALUE_PX_2_DP = 2;

    /**
     * 滑动组件状态 - 下拉
     */
    private static final int STATE_PULL = 0;

    /**
     * 滑动组件状态 - 释放刷新
     */
    private static final int STATUE_RELEASE = 1;

    /**
     * 滑动组件状态 - 正在刷新
     */
    private static final int STATUE_REFRESH = 2;

    private BeigouRefreshHeaderView mBeigouRefreshHeaderView;

    /**
     * 组件状态
     */
    private int state;

    /**
     * 外部设置的高度
     */
    private int refreshHeight = VALUE_DEFAULT_HEIGHT;

    public BeigouRefreshComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy,
        BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
        mBeigouRefreshHeaderView = new BeigouRefreshHeaderView(instance, parent, basicComponentData);
        addChild(mBeigouRefreshHeaderView);
    }

    @Override
    public float getLayoutHeight() {
        // The reported layout height is fixed at 70 dp in pixels, independent of refreshHeight.
        return CommonUtils.dpToPx(70.0F);
    }

    /**
     * 设置当前建议（决定刷新组件的内容显示）
     */
    @WXComponentProp(name = "localRefresh")
    public void isUseLocalRefresh(boolean local){
        // True shows the header and false hides it; the state tracking and pull events continue
        // either way.
        if(local){
            mBeigouRefreshHeaderView.setVisibility("visible");
        }else{
            mBeigouRefreshHeaderView.setVisibility("hidden");
        }
    }

    /**
     * 获取高度
     * @param height 组件高度（px）
     */
    @WXComponentProp(name = "refreshHeight")
    public void getRefreshHeight(int height){
        // Integer division, e.g. 240 gives 120 dp and 241 also gives 120 dp, which is then
        // converted to pixels for the host.
        refreshHeight = height / VALUE_PX_2_DP;
        WXFrameLayout layout = this.getHostView();
        setHostLayoutParams(layout, ViewGroup.LayoutParams.MATCH_PARENT,  CommonUtils.dpToPx((float) refreshHeight), 0,  0, 0, 0);
    }

    @Override
    protected void onFinishLayout() {
        super.onFinishLayout();
        WXFrameLayout layout = this.getHostView();
        // Reapplies the prop-derived height after each layout so the host keeps it.
        setHostLayoutParams(layout, ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx((float) refreshHeight), 0, 0, 0, 0);

        // Offset events are fired only when the parent's host view is a bounce view with a swipe
        // layout.
        if (getParent() != null && getParent().getHostView() instanceof BaseBounceView){
            BaseBounceView bounceView = (BaseBounceView)getParent().getHostView();
            bounceView.getSwipeLayout().addOnRefreshOffsetChangedListener(this);
        }
    }

    @Override
    public void onPullingDown(float fraction, int pullingDistance, float viewHeight) {
        super.onPullingDown(fraction, pullingDistance, viewHeight);
        Log.d("test", fraction + " " + pullingDistance + " " + viewHeight);
        // Pulling past the view height selects the release look, otherwise the pull look; the
        // state check avoids calling the header again on every move.
        if(pullingDistance > viewHeight){
            // 释放刷新状态
            if(state != STATUE_RELEASE){
                mBeigouRefreshHeaderView.getHostView().releaseToRefresh();
                state = STATUE_RELEASE;
            }
        }else{
            // 下拉状态
            if(state != STATE_PULL){
                mBeigouRefreshHeaderView.getHostView().pullToRefresh();
                state = STATE_PULL;
            }
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // 正在刷新
        state = STATUE_REFRESH;
        mBeigouRefreshHeaderView.getHostView().refreshing();
    }

    @Override
    public void setDisplay(String value) {
        super.setDisplay(value);
        // Only the value "hide" resets the header and returns the state to pull.
        if(!TextUtils.isEmpty(value) && value.equals("hide")){
            mBeigouRefreshHeaderView.getHostView().reset();
            state = STATE_PULL;
        }
    }

    @Override
    public void onOffsetChanged(int offsetPx) {
        Map<String, Object> params = new HashMap<>();
        params.put("", 0);
        // The offset arrives in pixels and is passed on unchanged.
        params.put("pullingDistance", offsetPx);
        params.put("viewHeight",0);
        fireEvent("bdpullingdown", params);
    }
}
