/*
 * Weex slider that, when not infinite, can show neighbouring pages at its edges. While building
 * the host view it reads the padding, margin and center-align attributes and scales them from a
 * 750-unit design width to screen pixels. Through reflection it writes its own WXCircleViewPager
 * and the infinite flag into private WXSlider fields, so the inherited slider logic uses them. A
 * BBWXPageAdapter narrows each page by the margin, and an optional listener shifts the padding so
 * that middle pages sit centred.
 */
package com.valsaro.minebex.weex.component;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.weex.adapter.BBWXPageAdapter;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.dom.WXAttr;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXSlider;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.BaseFrameLayout;
import com.taobao.weex.ui.view.WXCircleViewPager;
import com.taobao.weex.utils.WXUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * 自定义slider组件
 *
 */
@Component(lazyload = false)
public class BBWXSlider extends WXSlider {
    /**
     * Attribute names; the three size values are integers in units of a 750-wide design.
     */
    public static final String PADDING_LEFT = "sliderPaddingLeft";
    public static final String PADDING_RIGHT = "sliderPaddingRight";
    public static final String PAGE_MARGIN = "sliderItemMargin";
    public static final String MIDDLE_PAGE = "sliderMiddlePageAlign";

    /**
     * Pixel sizes computed in initComponentHostView. They stay 0 for infinite sliders and when the
     * attributes can't be parsed.
     */
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPageMargin;

    /**
     * The same pager object that is also written into WXSlider's private mViewPager field.
     */
    private WXCircleViewPager mViewPager;
    /**
     * True when sliderMiddlePageAlign is "center"; it only matters when some padding or margin is
     * non-zero.
     */
    private boolean mMiddlePage;

    @Deprecated
    public BBWXSlider(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public BBWXSlider(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected BaseFrameLayout initComponentHostView(Context context) {
        BaseFrameLayout mFrameLayout = new BaseFrameLayout(context);
        boolean isInfinite = true;
        if (getAttrs() != null) {
            WXAttr attrs = getAttrs();
            // infinite defaults to true when the attribute is absent.
            isInfinite = WXUtils.getBoolean(attrs.get("infinite"), true);
            try {
                // WXSlider keeps isInfinite private, so the value is set by reflection. On failure
                // the stack trace is printed and the field is not set.
                Field isInfiniteField = WXSlider.class.getDeclaredField("isInfinite");
                isInfiniteField.setAccessible(true);
                isInfiniteField.set(this, isInfinite);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Edge padding and margin are read only for sliders that are not infinite.
            if (!isInfinite) {
                String paddingLeft = WXUtils.getString(attrs.get(PADDING_LEFT), "");
                String paddingRight = WXUtils.getString(attrs.get(PADDING_RIGHT), "");
                String pageMargin = WXUtils.getString(attrs.get(PAGE_MARGIN), "");
                String middleAlign = WXUtils.getString(attrs.get(MIDDLE_PAGE), "");
                try {
                    // Design units to pixels: on a 1080px screen, a value of 60 becomes
                    // (1080/750)*60 = 86.4, truncated to 86.
                    mPaddingLeft = (int) ((DeviceInfo.getScreenWidth(context) / 750F) * Integer.parseInt(paddingLeft));
                    mPaddingRight = (int) ((DeviceInfo.getScreenWidth(context) / 750F) * Integer.parseInt(paddingRight));
                    mPageMargin = (int) ((DeviceInfo.getScreenWidth(context) / 750F) * Integer.parseInt(pageMargin));
                    mMiddlePage = TextUtils.equals(middleAlign, "center");
                } catch (Exception e) {
                    // If any of the three numbers fails to parse, including a missing attribute
                    // read as "", all three fall back to 0 and mMiddlePage stays false.
                    mPaddingLeft = 0;//px参数不正确,不使用..
                    mPaddingRight = 0;
                    mPageMargin = 0;
                }
            }
        }

        mViewPager = new WXCircleViewPager(context);
        try {
            // The inherited slider code reads mViewPager, so the new pager is written into that
            // private field.
            Field mViewPagerField = WXSlider.class.getDeclaredField("mViewPager");
            mViewPagerField.setAccessible(true);
            mViewPagerField.set(this, mViewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // -1 is MATCH_PARENT for both width and height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        mViewPager.setCircle(isInfinite);
        mViewPager.setLayoutParams(params);
        // mAdapter is the inherited field, so the base slider also works through this
        // padding-aware adapter.
        mAdapter = new BBWXPageAdapter(isInfinite, mPaddingLeft, mPaddingRight, mPageMargin);
        mViewPager.setAdapter(mAdapter);
        mFrameLayout.addView(mViewPager);

        // The inherited page change listener and activity state listener are attached here,
        // because this override builds the host view on its own.
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        registerActivityStateListener();

        // Any non-zero value turns on edge display: with clipToPadding off, neighbouring pages are
        // drawn inside the padding.
        if (mPaddingLeft != 0 || mPaddingRight != 0 || mPageMargin != 0) {
            mViewPager.setClipToPadding(false); //设置可以滑到"边"处
            mViewPager.setPadding(mPaddingLeft, 0, mPaddingRight, 0);
            mViewPager.setPageMargin(mPageMargin);

            if (mMiddlePage) {
                mViewPager.addOnPageChangeListener(new PageChangeListener());
            }
        }
        return mFrameLayout;
    }

    /**
     * Factory that builds this slider for component registration.
     */
    public static class Creator implements ComponentCreator {
        @Override
        public WXComponent createInstance(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) throws IllegalAccessException, InvocationTargetException, InstantiationException {
            return new BBWXSlider(instance, parent, basicComponentData);
        }
    }

    protected class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Real position handled last; -1 means no page has been handled yet.
         */
        private int lastPos = -1;

        @Override
        public void onPageScrollStateChanged(int pos) {
        }

        @Override
        public void onPageScrolled(int pos, float posOffset, int posOffSetPixel) {
        }

        @Override
        public void onPageSelected(int pos) {
            // A repeated selection of the same real page is skipped.
            if (mAdapter.getRealPosition(pos) == this.lastPos) {
                return;
            }
            if (mAdapter == null || mAdapter.getRealCount() == 0) {
                return;
            }
            int realPos = mAdapter.getRealPosition(pos);
            if (mChildren == null || realPos >= mChildren.size()) {
                return;
            }

            if (mPaddingLeft != 0 || mPaddingRight != 0) {
                // The raw pager position is compared with the child count. The first and last
                // pages keep the symmetric padding, and other pages move by half the right
                // padding, so 40 and 40 become 60 and 20.
                if (pos == 0 || pos == mChildren.size() - 1) { //首或尾
                    mViewPager.setPadding(mPaddingLeft, 0, mPaddingRight, 0);
                } else {
                    int diff = mPaddingRight / 2;
                    mViewPager.setPadding(mPaddingLeft + diff, 0, mPaddingRight - diff, 0);
                }
            }

            // lastPos is updated only when the component has events bound; without events, every
            // selection repeats the padding update.
            if (getEvents().size() != 0) {
                this.lastPos = mAdapter.getRealPosition(pos);
            }
        }
    }

}
