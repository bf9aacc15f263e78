/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). The slider element: its children's views as the pages of a pager; fires change with the page shown. */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.Constants;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.view.BaseFrameLayout;
import com.taobao.weex.ui.view.WXCirclePageAdapter;
import com.taobao.weex.ui.view.WXCircleViewPager;
import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;
import java.util.Map;

public class WXSlider extends WXVContainer<FrameLayout> {
    protected WXCirclePageAdapter mAdapter;
    private WXCircleViewPager mViewPager;
    private boolean isInfinite = true;
    protected ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (mAdapter != null && getEvents().contains(Constants.Event.CHANGE)) {
                Map<String, Object> params = new HashMap<>();
                params.put("index", mAdapter.getRealPosition(position));
                fireEvent(Constants.Event.CHANGE, params);
            }
        }
    };

    public WXSlider(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        isInfinite = WXUtils.getBoolean(getAttrs().get("infinite"), true);
        BaseFrameLayout frame = new BaseFrameLayout(context);
        mViewPager = new WXCircleViewPager(context);
        mViewPager.setCircle(isInfinite);
        mAdapter = new WXCirclePageAdapter(isInfinite);
        mViewPager.setAdapter(mAdapter);
        frame.addView(mViewPager, new FrameLayout.LayoutParams(-1, -1));
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        registerActivityStateListener();
        return frame;
    }

    /** Activity events reach every component of an instance here, so there is nothing to add. */
    protected void registerActivityStateListener() {
    }

    @Override
    public void addSubView(View child, int index) {
        if (mAdapter != null && child != null) {
            mAdapter.addPageView(child);
        }
    }
}
