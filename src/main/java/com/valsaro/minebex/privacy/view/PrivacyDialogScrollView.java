/*
 * Caps this scroll view's height at half the screen height, so long text scrolls inside a box that
 * never fills the screen; width is measured as given.
 */
package com.valsaro.minebex.privacy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.valsaro.minebex.utils.DeviceInfo;

/**
 * 隐私协议弹框滚动内容
 */

public class PrivacyDialogScrollView extends ScrollView {

    public PrivacyDialogScrollView(Context context) {
        super(context);
    }

    public PrivacyDialogScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrivacyDialogScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 不能全屏滚动，控制最大高度为屏幕高度一半
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int screenHeight = DeviceInfo.getScreenHeight(getContext());
            // AT_MOST keeps shorter content at its natural size; a 1920 px screen gives a 960 px
            // limit. If the lookup throws, the parent's original spec is kept.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(screenHeight / 2, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
