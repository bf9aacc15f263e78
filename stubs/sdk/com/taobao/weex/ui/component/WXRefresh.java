/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). The refresh element: fires refresh and pullingdown when its list is pulled. */
package com.taobao.weex.ui.component;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.Constants;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.view.WXFrameLayout;
import com.taobao.weex.ui.view.refresh.core.WXSwipeLayout;
import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;
import java.util.Map;

public class WXRefresh extends WXVContainer<WXFrameLayout> implements WXSwipeLayout.WXOnRefreshListener {
    private String mDisplay = "hide";

    /**
     * lazy is dropped here.
     */
    public WXRefresh(WXSDKInstance instance, WXVContainer parent, boolean lazy, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected WXFrameLayout initComponentHostView(Context context) {
        return new WXFrameLayout(context);
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        if (Constants.Name.DISPLAY.equals(key)) {
            setDisplay(WXUtils.getString(param, "hide"));
            return true;
        }
        return super.setProperty(key, param);
    }

    /**
     * Only stores the value, where Weex's refresh also ends the pull animation when display turns
     * to hide.
     */
    public void setDisplay(String value) {
        mDisplay = value;
    }

    public String getDisplay() {
        return mDisplay;
    }

    @Override
    public void onRefresh() {
        if (getEvents().contains(Constants.Event.REFRESH)) {
            fireEvent(Constants.Event.REFRESH);
        }
    }

    @Override
    public void onPullingDown(float dy, int pullOutDistance, float viewHeight) {
        if (getEvents().contains(Constants.Event.PULLING_DOWN)) {
            Map<String, Object> params = new HashMap<>();
            params.put("dy", dy);
            params.put("pullingDistance", pullOutDistance);
            params.put("viewHeight", viewHeight);
            fireEvent(Constants.Event.PULLING_DOWN, params);
        }
    }
}
