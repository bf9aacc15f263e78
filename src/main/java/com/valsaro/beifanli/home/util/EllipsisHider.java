/*
 * Hides a view 500 ms after the call if a TextView's last laid-out line is ellipsized. If the
 * TextView has no Layout by then, or no lines, nothing is hidden.
 */
package com.valsaro.beifanli.home.util;

import android.text.Layout;
import android.view.View;
import android.widget.TextView;

public class EllipsisHider {

    public static void hideIfEllipsized(final TextView tv) {
        tv.postDelayed(new Runnable() {
            @Override public void run() {
                Layout layout = tv.getLayout();
                if (layout != null) {
                    int lines = layout.getLineCount();
                    if (lines > 0) {
                        // Only the last line is checked, and a nonzero ellipsis count there means
                        // the text was cut short.
                        int ellipsisCount = layout.getEllipsisCount(lines - 1);
                        if (ellipsisCount > 0) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, 500L);
    }

    /**
     * This variant measures one TextView but hides a different view, such as a container holding
     * that text.
     */
    public static void hideIfEllipsized(final TextView measuredTv, final View hideView) {
        measuredTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                Layout layout = measuredTv.getLayout();
                if (layout != null) {
                    int lines = layout.getLineCount();
                    if (lines > 0) {
                        int ellipsisCount = layout.getEllipsisCount(lines - 1);
                        if (ellipsisCount > 0) {
                            hideView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, 500L);
    }
}
