/*
 * Shows a pull-to-refresh header by adding its own RefreshHeaderView child and moving it through
 * pull, release and refreshing states as the swipe callbacks arrive. The refreshHeight property is
 * halved from px to dp and applied to the host view. It is applied again after every layout, when
 * the component also registers as an offset listener on the parent bounce view's swipe layout. The
 * state field records the last state sent to the header, so each header method runs once per
 * transition. setDisplay("hide") resets both the header and the state.
 */
package com.valsaro.minebex.weex.component;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.valsaro.minebex.utils.CommonUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXRefresh;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.refresh.core.WXSwipeLayout;
import com.taobao.weex.ui.view.refresh.wrapper.BaseBounceView;

import java.util.HashMap;
import java.util.Map;

public class MinebexRefreshComponent extends WXRefresh implements WXSwipeLayout.OnRefreshOffsetChangedListener{
    private RefreshHeaderView refreshHeaderView;
    /**
     * Height in dp for the host view. It is 120 until the refreshHeight property arrives.
     */
    private int refreshHeight = VALUE_DEFAULT_HEIGHT;

    /**
     * px to dp 目前是2倍去衡量
     */
    private static final int VALUE_PX_2_DP = 2;
    /**
     * 默认高度
     */
    private static final int VALUE_DEFAULT_HEIGHT = 120;


    /**
     * state starts at 0, which is STATE_PULL, as the default int value.
     */
    private static final int STATE_PULL = 0;
    private static final int STATUE_RELEASE = 1;
    private static final int STATUE_REFRESH = 2;
    /**
     * 目前的状态
     */
    private int state;

    /**
     * @param instance        the instance this component belongs to.
     * @param basicComponentData the basic component data of a component.
     */
    public MinebexRefreshComponent(WXSDKInstance instance, final WXVContainer parent, boolean lazy, BasicComponentData basicComponentData) {
        super(instance, parent, lazy, basicComponentData);
        // The header shares this component's parent and component data. It is added as a child in
        // the constructor, so it exists before any property or pull callback uses it.
        refreshHeaderView = new RefreshHeaderView(instance,parent,basicComponentData);
        addChild(refreshHeaderView);
    }

    @Override
    public float getLayoutHeight() {
        // Always reports a fixed height of 70 dp, whatever the style says.
        return CommonUtils.dpToPx(70);
    }

    @WXComponentProp(name = "localRefresh")
    public void isUseLocalRefresh(boolean use) {
        if (use) {
            // Shows or hides the built-in header instead of removing it.
            refreshHeaderView.setVisibility("visible");
        } else {
            refreshHeaderView.setVisibility("hidden");
        }
    }

    @WXComponentProp(name = "refreshHeight")
    public void getRefreshHeight(int refreshHeight) {
        // Integer division turns 240 into 120 dp and 241 into 120 as well. The result is then
        // converted back to pixels.
        this.refreshHeight = refreshHeight / VALUE_PX_2_DP;
        setHostLayoutParams(getHostView(), ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(this.refreshHeight),0,0,0,0);
    }

    @Override
    protected void onFinishLayout() {
        super.onFinishLayout();
        // Applied again after each layout, so the host keeps the height based on refreshHeight.
        setHostLayoutParams(getHostView(),ViewGroup.LayoutParams.MATCH_PARENT,CommonUtils.dpToPx(refreshHeight),0,0,0,0);
        // Registers for offset callbacks only when the parent's host is a BaseBounceView.
        if (getParent() != null && getParent().getHostView() instanceof BaseBounceView) {
            ((BaseBounceView) getParent().getHostView()).getSwipeLayout().addOnRefreshOffsetChangedListener(this);
        }
    }

    /**
     * 根据这个方法区改变状态
     */
    @Override
    public void onPullingDown(float dy, int pullingDistance, float viewHeight) {
        super.onPullingDown(dy, pullingDistance, viewHeight);
        Log.d("test",dy+" "+pullingDistance+" "+viewHeight);
        // For example, with viewHeight 120, a pull of 150 switches to release and a pull of 100
        // switches to pull. The state check makes each header call run once per crossing,
        // including when coming out of the refreshing state.
        if (pullingDistance > viewHeight) {
            if (state != STATUE_RELEASE ) {
                refreshHeaderView.getHostView().releaseToRefresh();
                state = STATUE_RELEASE;
            }
        } else if (state != STATE_PULL ){
            refreshHeaderView.getHostView().pullToRefresh();
            state = STATE_PULL ;
        }
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        // Recording the refreshing state means the next pull callback switches the header back out
        // of refreshing.
        state = STATUE_REFRESH;
        refreshHeaderView.getHostView().refreshing();
    }

    @Override
    public void setDisplay(String value) {
        super.setDisplay(value);
        // Only the exact value "hide" resets. After that, the next pull past the threshold shows
        // release again.
        if (!TextUtils.isEmpty(value) && value.equals("hide")) {
            refreshHeaderView.getHostView().reset();
            state = STATE_PULL;
        }
    }

    @Override
    public void onOffsetChanged(int totalScrollRange) {
            // The swipe offset is sent as a bdpullingdown event. dy and viewHeight are always 0,
            // and only pullingDistance carries the value.
            Map<String,Object> param = new HashMap<>();
            param.put("dy",0);
            param.put("pullingDistance",totalScrollRange);
            param.put("viewHeight",0);
            fireEvent("bdpullingdown",param);
    }
}
