/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). The host view of a div. */
package com.taobao.weex.ui.view;

import android.content.Context;

public class WXFrameLayout extends BaseFrameLayout {
    public WXFrameLayout(Context context) {
        super(context);
    }
}
