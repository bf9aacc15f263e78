/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). The view an instance renders into. */
package com.taobao.weex;

import android.content.Context;
import android.widget.FrameLayout;

public class RenderContainer extends FrameLayout {
    public RenderContainer(Context context) {
        super(context);
    }
}
