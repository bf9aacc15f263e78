/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). The pager of a slider; circular when the slider is infinite. */
package com.taobao.weex.ui.view;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

public class WXCircleViewPager extends ViewPager {
    private boolean mCircle;

    public WXCircleViewPager(Context context) {
        super(context);
    }

    public void setCircle(boolean circle) {
        mCircle = circle;
    }

    public boolean isCircle() {
        return mCircle;
    }
}
