/*
 * The view of the marquee-text element: one line of text that rolls sideways while it is too long to
 * show whole, until stopRoll.
 */
package com.valsaro.minebex.weex.component;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

public class MarqueeView extends TextView {
    public MarqueeView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    public void stopRoll() {
        setEllipsize(TextUtils.TruncateAt.END);
        setSelected(false);
    }
}
